package com.raltetor.svassist.browsertools;

import com.raltetor.svassist.common.util.EcLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TextFiles
{
	/**
	 * Reads a text file fileName into a String.
	 * @param fileName - File to be read.
	 * @return A String containing the contents of fileName
	 */
	public static String readText(String fileName)
	{
		StringBuffer result = new StringBuffer();
		BufferedReader tfr = null;
		
		try
		{
			tfr = new BufferedReader( new FileReader(fileName));
			String line = tfr.readLine();
			
			while (line != null)
			{
				result.append(line);
				result.append("\n");
				line = tfr.readLine();
			}
		}
		catch (FileNotFoundException e)
		{
			EcLog.exception(e);
		}
		catch (IOException e)
		{
			EcLog.exception(e);
		}
		finally
		{
			if (tfr != null)
			{
				try
				{
					tfr.close();
				}
				catch (IOException e)
				{
					EcLog.exception(e);
				}
			}
		}
		return result.toString();
		
	}
	
	/**
	 * Writes a String into fileName
	 * @param result - String containing what you want to write to fileName
	 * @param fileName - File you want to write to.
	 */
	public static void writeText(String result, String fileName)
	{
		BufferedWriter tfw = null;

		try
		{
			tfw= new BufferedWriter (new FileWriter(fileName));
			
			tfw.write(result);
		}
		catch (Exception e)
		{
			EcLog.exception(e);
		}
		finally
		{
			if(tfw != null){
				try
				{
					tfw.flush();
					tfw.close();
				}
				catch (IOException e)
				{
					EcLog.exception(e);
				}
			}
		}
	}
	
}
