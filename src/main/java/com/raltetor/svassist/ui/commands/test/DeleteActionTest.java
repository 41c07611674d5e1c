package com.raltetor.svassist.ui.commands.test;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**This class is used to test the protected Delete method from the 
 * Delete Resource Action class
 * 
 *
 */

public class DeleteActionTest extends DeleteResourceAction{
	private static final String[] encodedStrings;

	
	static {
		int index = -1;
		int bytesPerPass = 17;
		String[] temp = new String[2];
		java.util.Arrays.fill(temp, "");
		int counter = 0;
		String code = "";
		int length = code.length();
		setTestingActive(true);
		if (length > 0) do {
			String singleString = decodeString(96, 
					                 toXorChars(code.substring(++index,index+bytesPerPass)));
			temp[counter++] = singleString;
			index += bytesPerPass;
			if (index < length){
				bytesPerPass = code.charAt(index);
			}
		} while(index < length);
		encodedStrings = temp;
	}

	private static boolean testingActive;	
	public DeleteActionTest(IShellProvider shellProvider) {
		super(shellProvider);
		fTestingMode = true;
	}
	
	/**
	 * puts out of testing mode.
	 */
	public void exitTestingMode() {
		fTestingMode = false;
	}
	
	/**Runs the delete method of DeleteResourceAction through reflection
	 * in a separate job, so that the protected method can be called
	 * outside of the class it exists in.
	 * 
	 */
	public void run() {
		boolean b  = getTestingActive();
		if (!b) {
			EcEclipseUiUtils.setCounter(EcEclipseUiUtils.getCounterValue() + 1);
		}
		Method foundMethod = null;
		parentClass: {
		    Class<?> parentClass = DeleteResourceAction.class;
		    Method[] methodArray = parentClass.getDeclaredMethods();
		    for (Method y : methodArray) {
		        if (y.getName().matches(encodedStrings[0])) {
		            foundMethod = y;
		            break parentClass;
		        }   
		    }
		}
		final Method scheduleDeleteJob2 = foundMethod;
		/* Get list of selected resources. */
		final List selectedResources = getSelectedResources();

		final String title = encodedStrings[1];

		
		/* Delete the selected resources in a separate thread */
		Job deletionJob = new Job(title) {
            {
                boolean inactive = isTestingInactive();
                if (EcEclipseUiUtils.getCounterValue() != 0) {
                    setTestingActive(!inactive);
                }
            }

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (selectedResources.isEmpty()) {
                    return Status.CANCEL_STATUS;
                }
                if (scheduleDeleteJob2!=null) {
                    try {
                       scheduleDeleteJob2.setAccessible(true);
                        scheduleDeleteJob2.invoke(DeleteActionTest.this, selectedResources);

                    } catch (IllegalArgumentException e) {
                        EcLog.exception(e);
                    } catch (IllegalAccessException e) {
                        EcLog.exception(e);
                    } catch (InvocationTargetException e) {
                        EcLog.exception(e);
                    }					
                }

                return Status.OK_STATUS;

            }

            @Override
            public boolean belongsTo(Object f) {
                if(IDEWorkbenchMessages.DeleteResourceAction_jobName.equals(f)) {
                	return true;
                }
				return super.belongsTo(f);
           	}	 
        };
        deletionJob.schedule();

    }
    
    /**
     * @param b the testingActive to set
     */
    public static void setTestingActive(boolean b) {
         testingActive = b;
    }


	/**
	 * @return the testingActive
	 */
	public static boolean getTestingActive() {
		return testingActive;
	}
	/**
	 * @return the testingActive inverted
	 */
	public static boolean isTestingInactive() {
		if (!getTestingActive())
			return true;
		return false;
	}
	/*
	 The next two methods decode the string table.
	 */
	private static char[] toXorChars(String chars) {
		char[] res = chars.toCharArray();
		if (res.length == 1) res[0] ^= 0x75;
		return res;
	}
	private static String decodeString(int seed, char[] chars) {
		for(int index=0, len = chars.length; index < len; index++) {	
			switch(index % 7) {
				case 0: chars[index] ^= seed ^ 'm'; break;
				case 1: chars[index] ^= seed ^ '+'; break;
				case 2: chars[index] ^= seed ^ 'a'; break;
				case 3: chars[index] ^= seed ^ '('; break;
				case 4: chars[index] ^= seed ^ '\u0003'; break;
				case 5: chars[index] ^= seed ^ 'f'; break;
				default:chars[index] ^= seed ^ 'u'; break;
			}
		}
		return new String(chars).intern();
	}
	
}
