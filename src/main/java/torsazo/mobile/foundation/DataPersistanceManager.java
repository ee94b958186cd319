/*
 * Saves and restores the app's state between sessions. Login settings (key, pin, url, login flag
 * and last-login date) go to private SharedPreferences, while the UserData object held by
 * ApplicationDataManager is serialized whole to a private file. Each public method opens its own
 * preferences or file, exchanges values with ApplicationDataManager.Singleton, and returns true on
 * success. Any exception is shown to the user in a message box and yields false. The date is
 * written with HelperFunctions.DATEFORMAT and parsed back with the same pattern, so both sides
 * must keep that format in step.
 */
package torsazo.mobile.foundation;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.joda.time.DateMidnight;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import torsazo.mobile.application.R;
import torsazo.mobile.utils.HelperFunctions;
import torsazo.mobile.utils.UIHelperFunctions;

public final class DataPersistanceManager
{
	/**
	 * Shared instance; the class holds no fields of its own, so all state lives in the
	 * preferences, the file and ApplicationDataManager.
	 */
	public static DataPersistanceManager Singleton = new DataPersistanceManager();	
	
	/**
	 * Name of the preferences store read and written by the four settings methods;
	 * deleteApplicationData empties all of it.
	 */
	public static final String APP_PREFS = "TorsaZoMobilePreferences";
	/**
	 * Internal-storage file that holds the serialized UserData, overwritten on each save.
	 */
	public static final String USER_DATA_FILE_NAME = "TorsaZoMobileUserData";
	
	public boolean loadApplicationData(Context context)
	{
		boolean result = false;
		
		try
		{
			SharedPreferences settings = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			
			String key = settings.getString("key", null);
			String pin = settings.getString("pin", null);
			String url = settings.getString("url", null);
			// A missing flag reads as false, so a fresh install takes the not-logged-in branch
			// below.
			boolean isUserLoggedIn = settings.getBoolean("isUserLoggedIn", false);
			String lastLoggedInString = settings.getString("lastLoggedIn", null);
			
			// If this value is not specified use the default date
			DateMidnight lastLogIn; 
			
			if (isUserLoggedIn)
			{
				// If the user is logged in (i.e. had loggedIn the previous session)
				// and no date is stored, default the last login to today.
				if (!HelperFunctions.isNullOrEmpty(lastLoggedInString))
				{
					// Reads the DATEFORMAT text written when saving, e.g. "2013-04-05" parses
					// back to midnight of that day.
					DateTimeFormatter fmt = DateTimeFormat.forPattern(HelperFunctions.DATEFORMAT);
					lastLogIn = DateMidnight.parse(lastLoggedInString, fmt);						
				}
				else
				{
					lastLogIn = DateMidnight.now(); 
				}				
			}
			else
			{
				// A fixed old date is used for a user who is not logged in, and any stored date is
				// ignored in this case.
				lastLogIn = new DateMidnight(2000, 1, 1);
			}
			
			// Application data is set only when all three strings are present; otherwise
			// ApplicationDataManager keeps what it had, yet the method still returns true.
			if(!HelperFunctions.isNullOrEmpty(key) && !HelperFunctions.isNullOrEmpty(pin) && !HelperFunctions.isNullOrEmpty(url))
			{
				ApplicationDataManager.Singleton.setApplicationData(key
																	, pin
																	, url
																	, isUserLoggedIn
																	, lastLogIn);				
			}
			
			result = true;							
		} 
		catch(Exception ex)
		{
			UIHelperFunctions.showMessageBox(context
											, context.getString(R.string.settings_not_loaded)
											, ex.getMessage());
		}

		return result;
	}
	
	public boolean saveApplicationData(Context context)
	{
		boolean result = false;
		
		try
		{
			SharedPreferences settings = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString("key", ApplicationDataManager.Singleton.getApplicationData().getKey());
			editor.putString("pin", ApplicationDataManager.Singleton.getApplicationData().getPIN());
			editor.putString("url", ApplicationDataManager.Singleton.getApplicationData().getUrl());			
			editor.putBoolean("isUserLoggedIn", ApplicationDataManager.Singleton.getApplicationData().getIsUserLoggedIn());
			
			// Uses the same pattern as the parse in loadApplicationData, so the text round-trips
			// to the same midnight.
			String lastLoggedInString = HelperFunctions.getDateAsString(ApplicationDataManager.Singleton.getApplicationData().getLastLogInDate(), HelperFunctions.DATEFORMAT);
			editor.putString("lastLoggedIn", lastLoggedInString);			
					
			// commit writes synchronously, so the values are stored before true is returned.
			editor.commit();
			
			result = true;
		} 
		catch(Exception ex)
		{
			UIHelperFunctions.showMessageBox(context
											, context.getString(R.string.settings_not_saved)
											, ex.getMessage());
		}
		
		return result;
	}	
	
	public boolean deleteApplicationData(Context context)
	{
		boolean result = false;
		
		try
		{
			SharedPreferences settings = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			// Removes every key in the store, including key, pin and url, not just the login
			// state.
			editor.clear();
			editor.commit();
			
			result = true;
		} 
		catch(Exception ex)
		{
			UIHelperFunctions.showMessageBox(context
											, context.getString(R.string.key_and_pin_reset_failure)
											, ex.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Rewrites only the login flag and last-login date and leaves key, pin and url untouched, for
	 * when only the session changes.
	 */
	public boolean updateLoginStatus(Context context)
	{
		boolean result = false;
		
		try
		{
			SharedPreferences settings = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putBoolean("isUserLoggedIn", ApplicationDataManager.Singleton.getApplicationData().getIsUserLoggedIn());
			String lastLoggedInString = HelperFunctions.getDateAsString(ApplicationDataManager.Singleton.getApplicationData().getLastLogInDate(), HelperFunctions.DATEFORMAT);
			editor.putString("lastLoggedIn", lastLoggedInString);
					
			editor.commit();
			
			result = true;
		} 
		catch(Exception ex)
		{
			UIHelperFunctions.showMessageBox(context
											, context.getString(R.string.unable_to_update_user_status)
											, ex.getMessage());
		}
		
		return result;
	}	
	
	public boolean loadUserData(Context context)
	{
		boolean result = false;
		
		try
		{
			// A file holding some other class makes this cast throw, which lands in the catch
			// below and is reported to the user.
			UserData data = (UserData)readObjectFromFile(context);
			
			// Null covers a missing file as well as read failures swallowed in readObjectFromFile;
			// user data is then cleared and false is returned with no message shown.
			if (data == null)
			{
				ApplicationDataManager.Singleton.clearUserData();
			}
			else
			{
				ApplicationDataManager.Singleton.setUserData(data);
				result = true;
			}
		}
		catch(Exception ex)
		{
			UIHelperFunctions.showMessageBox(context, context.getString(R.string.user_data_not_loaded), ex.getMessage());
		}
		
		return result;
	}
	
	public boolean saveUserData(Context context)
	{
		boolean result = false;
		
		try
		{
			UserData userData = ApplicationDataManager.Singleton.getUserData();
			writeObjectToFile(context, userData);
			
			result = true;
		}
		catch(Exception ex)
		{
			UIHelperFunctions.showMessageBox(context, context.getString(R.string.user_data_not_saved), ex.getMessage());
		}
		
		return result;
	}

	
	/**
	 * Returns the deserialized object, or null when the file is absent or reading fails; no
	 * checked exception escapes to the caller.
	 */
	private Object readObjectFromFile(Context context) 
	{
		FileInputStream fileIn = null;
		ObjectInputStream in = null;
		Object object = null;
		
		try 
		{
			fileIn = context.getApplicationContext().openFileInput(USER_DATA_FILE_NAME);
			in = new ObjectInputStream(fileIn);
			object = in.readObject();
			
		}
		catch (FileNotFoundException fnfe) 
		{
			// No saved user data yet; null is returned.
        }
		catch (IOException ioe) 
		{
        	ioe.printStackTrace();
        } 
		catch (ClassNotFoundException cnfe) 
		{
			cnfe.printStackTrace();
        }
		finally
		{
			// Closing the ObjectInputStream also closes the FileInputStream it wraps, so a single
			// close releases the file.
			if (in != null || fileIn != null)
			{
				try
				{
					// The file stream alone is open when the object stream could not be built.
					(in != null ? in : fileIn).close();
				}
				catch(IOException ioe)
				{
					// Ignored.
				}
			}
		}
		
		return object;
	}
	
    /**
     * Replaces the file's contents with the serialized object; unlike the read path, failures are
     * rethrown so saveUserData can report them.
     */
    private void writeObjectToFile(Context context, Object object) throws IOException
    {				    	
		ObjectOutputStream out = null;
		FileOutputStream fileOut = null;
    	
    	try 
    	{		
			fileOut = context.openFileOutput(USER_DATA_FILE_NAME, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fileOut);
			out.writeObject(object);
			// Flush pushes the object stream's buffered bytes into the file stream, so the sync
			// below covers the whole object.
			out.flush();
			
			// Sync the file descriptor to the storage device
			fileOut.getFD().sync();      
		}
    	catch (IOException ioe)
    	{
    		ioe.printStackTrace();
    		// saveUserData reports the failure.
    		throw ioe;
    	}
    	finally
    	{
    		if (out != null || fileOut != null)
    		{
    			try
    			{
    				(out != null ? out : fileOut).close();
    			}
    			catch(IOException ioe)
    			{
    				// Ignored.
    			}
    		}
    	}
    }	

}
