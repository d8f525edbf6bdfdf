/*
 * Extracts a single file from a jar or zip archive kept in the app's assets and returns it as an
 * in-memory stream. The default archive is res.dat. Once the open of res.dat has returned null,
 * later default lookups return null without touching the assets. Any exception, or a missing
 * entry, also yields null.
 */
package com.telteza;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class ZipIo {
	/**
	 * Set to false only on the null-return path for res.dat, and never set back to true.
	 */
	private boolean exist_res_dat = true;
	
	public InputStream getInputStream(Context ctx, String filename)
	{
		return getInputStream(ctx, filename, "res.dat", true);
	}
    
	public InputStream getInputStream(Context ctx, String filename, String dataFilename)
	{
		return getInputStream(ctx, filename, dataFilename, false);
	}
	
	/**
	 * Synchronized, so checks and updates of exist_res_dat are serialised across threads.
	 */
	public synchronized InputStream getInputStream(Context ctx, String filename, String dataFilename, boolean isRes)
	{
		if(isRes && exist_res_dat == false)
			return null;
		
		InputStream is = null;
		
		try {
            is = ctx.getAssets().open(dataFilename, AssetManager.ACCESS_RANDOM);
            
            if(is == null)
            {
            	if(isRes)
            		exist_res_dat = false;
            	
            	return null;
            }
            
            JarInputStream jis = new JarInputStream(is);
            
            while (true) 
            {
                JarEntry entry = jis.getNextJarEntry();
                
                if (entry == null) 
                    break;

                if (entry.isDirectory()) 
                	continue;
                
                // Matching is by suffix, so a request for "img/a.png" matches an entry named
                // "a.png" or "img/a.png". The first match in archive order wins.
                if(filename.endsWith(entry.getName()))
                {
                    // The size comes from the entry header. If the size is unknown (-1),
                    // allocating the array throws, and the catch returns null.
                    int uncompressedSize = (int) entry.getSize();
                    byte[] uncompressedData = new byte[uncompressedSize];
                    int offset = 0;
                    
                    while (offset < uncompressedSize) 
                    {
                        int actual = jis.read(uncompressedData, offset, uncompressedSize - offset);
                        offset += actual;
                    }

                    return new ByteArrayInputStream(uncompressedData);
                }
            }
		} catch (Exception e) {
		} finally {
			// The returned ByteArrayInputStream holds its own copy, so it stays readable after the
			// asset stream is closed here. That close also runs on the return path.
			try {
                if (is != null)
                {
                    is.close();
                }
            } catch (Exception e) {
            }
		}
		
		return null;
	}
}
