package com.solvorio.jagdaufsicht;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

/**
 * Static helpers for file maintenance. Errors are printed, shown as a Toast or turned into a
 * return value; none is thrown to the caller.
 */
public class FileUtils {
		
	/**
	* Deletes files and directories in the given directory that are older than the given
	* number of days, descending into subdirectories first.
	* 
	* @param dir                   directory to clean up
	* @param DaysUntilDiscardFile  age in days after which an entry is deleted
	* @return number of deleted entries
	*/
	public static int clearCacheFolder(final File dir, final int DaysUntilDiscardFile) 
	{
	    int deletedFiles = 0;
	    if (dir!= null && dir.isDirectory()) 
	    {
	        try 
	        {
	            // If listFiles returns null, the loop throws, and the catch below returns the
	            // count reached so far.
	            for (File child:dir.listFiles()) 
	            {
	                //first delete subdirectories recursively
	                if (child.isDirectory()) {
	                	// Recursing first means a directory emptied here can be deleted in the
	                	// same pass, because delete only removes empty directories.
	                	deletedFiles += clearCacheFolder(child, DaysUntilDiscardFile);
	                }
	
	                // then delete the files and subdirectories in this dir
	                //only empty directories can be deleted, so subdirs have been done first
	                if (child.lastModified() < new Date().getTime() - DaysUntilDiscardFile * 24L * 3600 * 1000) 
	                {
	                    // The cutoff is now minus days times 86,400,000 ms. The 24L keeps this in
	                    // long: 30 days is 2,592,000,000 ms, which would overflow an int. With 0
	                    // days, anything modified before now qualifies.
	                    if (child.delete()) {
	                    	deletedFiles++;
	                    }
	                }
	            }
	        }
	        catch(Exception e)
	        {
	        	// stop and report what has been deleted so far
	        }
	    }
	    return deletedFiles;
	}
		
	/**
	 * Overwrites the file. Closes both streams, including the caller's in. Failures are only
	 * printed, so the caller cannot tell a partial copy from a full one.
	 */
	public static void copyInputStreamToFile( InputStream in, File file ) {
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ensure that the InputStreams are closed even if there's an exception. 
            try {
                if ( out != null ) {
                    out.close();
                }

                // If you want to close the "in" InputStream yourself then remove this
                // from here but ensure that you close it yourself eventually. 
                in.close();
            }
            catch ( IOException e ) {
            	e.printStackTrace();
            }
        }
    }
	
	/**
	 * Returns 0 on success and -1 if src is missing or any step fails. Open and transfer errors
	 * show a Toast, so this needs a thread that can show one.
	 */
	public static int copyFile(Context context, File src, File dst) {
		if(!src.exists()) return-1;
        FileChannel outChannel = null;
        FileChannel inChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
        } catch(FileNotFoundException ex) {
    		Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        	ex.printStackTrace();
        	return-1;
        }
        try {
            outChannel = new FileOutputStream(dst).getChannel();
        } catch(FileNotFoundException ex) {
    		Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        	ex.printStackTrace();
        	try { inChannel.close(); } catch(IOException e) { e.printStackTrace(); }
           return-1;
        }
        try {
        	if(outChannel!=null && inChannel!=null) {
        		outChannel.transferFrom(inChannel, 0, inChannel.size());
        	}
        } catch(IOException ex) {
    		Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        	ex.printStackTrace();
        	try { inChannel.close(); outChannel.close(); } catch(IOException e) { e.printStackTrace(); }
            return-1;
        }
        try {
        	// The input channel is closed before the output channel. A failure closing in returns
        	// -1 without closing out.
        	if(inChannel!=null) inChannel.close();
        } catch(IOException ex) {
        	ex.printStackTrace();
            return-1;
        }
        try {
        	if(outChannel!=null) outChannel.close();
        } catch(IOException ex) {
        	ex.printStackTrace();
            return-1;
        }
        return 0;
    }
	
}
