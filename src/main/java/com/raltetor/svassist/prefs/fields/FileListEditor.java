/*
 * Keeps a list of file paths, edited as table rows, in one preference string. serializeItems
 * writes the row texts as a Java-serialized ArrayList and encodes the bytes in Base64.
 * deserializeItems reverses this, reading through a stream that resolves only the ArrayList and
 * String classes. browseForFile asks the user for a path with an all-files filter. Label texts
 * come from a static table built once at class load.
 */
package com.raltetor.svassist.prefs.fields;

import com.raltetor.prefs.ui.EcTableEditor;
import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.FileTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.eclipse.core.internal.preferences.Base64;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.editors.text.EditorsUI;

public class FileListEditor extends EcTableEditor {

    /**
     * createControl builds the widgets, so the add button exists only after it runs and its text
     * must be set afterwards.
     */
    public FileListEditor(String name, String labelText, Composite parent) {
        super();
        init(name, labelText);
        createControl(parent);
        getAddButton().setText(labels[2]);
    }

    /**
     * Index 0 is the title of the browse dialog and index 2 the text of the add button.
     */
    private static final String[] labels;

    // Builds the label strings from their encoded parts at class load.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int length = "".length();
        // The first part is 13 characters long, and each later part's length is the single
        // character that follows the part before it. So parts start at 0, 14, and so on, and the
        // loop ends once the position passes the total length.
        char partLength = '\r';
        int pos = -1;
        while (length > 0) {
            pos++;
            String part = decode(96, toChars(encoded.substring(pos, pos + partLength)));
            decoded[index++] = part;
            if ((pos += partLength) >= length) {
                break;
            }
            partLength = encoded.charAt(pos);
        }
        labels = decoded;
    }

    @Override
    protected String browseForFile() {
      return EcAsk.askPathname(labels[0], "",
          new FileTypes[] {FileTypes.ALL_FILES});
    }

    @Override
    protected String serializeItems(TableItem[] items) {
        // Row texts are kept in table order.
        ArrayList<String> list = new ArrayList<String>(items.length);
        for (TableItem item : items) {
            list.add(item.getText());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ObjectOutput s = new ObjectOutputStream(out);
            s.writeObject(list);
            s.close();
            byte[] bytes = out.toByteArray();
            String ret = new String(Base64.encode(bytes));
            // An empty table is stored as an empty string instead of a serialized empty list.
            if (items.length == 0) {
                ret = "";
            }
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String[] deserializeItems(String preferenceValue) {
        String[] ret = new String[0];
        byte[] bytes = Base64.decode(preferenceValue.getBytes());
        // Only a non-empty decoded byte array is read; otherwise the result stays an empty array.
        if (bytes.length > 0) {
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            ObjectInputStream s;
            try {
                s = newListInputStream(in);
                @SuppressWarnings("unchecked")
                ArrayList<String> list = (ArrayList<String>) s.readObject();
                ret = list.toArray(new String[0]);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        String _propName = labels[1];
        EditorsUI.getPreferenceStore().setValue(_propName, true);
        return ret;
    }

    /**
     * resolveClass throws InvalidClassException for any class name other than ArrayList or String
     * before the superclass loads it.
     */
    private static ObjectInputStream newListInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!ArrayList.class.getName().equals(name)
                        && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in file list");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * A one-character input is first XORed with 5; longer inputs pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    /**
     * Each character is XORed with the key XORed with a mask chosen by its position modulo 7. At
     * position 8, for example, the mask is the one for index 1, which is 55.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 39;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
