/*
 * Indexes the entries of every ".pack" zip archive in the data folder and extracts single entries
 * to the temp folder on request. The singleton is built when the class loads, so the folder is
 * scanned once. getFile looks up which archive holds an entry name, copies that entry out and
 * returns the temporary path. Extracted copies stay until the temp folder is removed, for example
 * by Engine.Terminate.
 */
package ru.norrivik.engine;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ExtractedFilesManager {
	private static final int BUFFER_SIZE = 8096;
	private static Map<String, ZipFile> mFiles;
	private final static ExtractedFilesManager instance = new ExtractedFilesManager();
	
	public static ExtractedFilesManager getInstance() {
		return instance;
	}
	
	/**
	 * When a name appears in more than one pack, the pack processed later wins, because put
	 * overwrites. Directory entries are skipped, and each ZipFile stays open to serve later reads.
	 */
	private ExtractedFilesManager() {
		try {
		mFiles = new HashMap<String, ZipFile>();
		final String data = EngineActivity.getDataFolder(); 
		File packs_fold = new File(data); 
		if (packs_fold == null) return;

		final String[] packs = packs_fold.list(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".pack");
			}
		});
		// list returns null if the folder is missing or unreadable; the map then stays empty, and
		// getFile returns null for any file that is not already extracted.
		if (packs == null) return;
		
		for (int i=0; i<packs.length; ++i) {
			try {
				final String packName = packs[i];
				
				// The data folder path is joined without a separator, so it must already end with
				// one.
				final String packFullFileName = data+packName;
				
				ZipFile zf = new ZipFile(packFullFileName);
				Enumeration<? extends ZipEntry> e = zf.entries();
				
                while (e.hasMoreElements()) {
                        ZipEntry entry = e.nextElement();
                        if (entry.isDirectory()) continue;
                        String s = entry.getName();
                        mFiles.put(s, zf);
                }
			} catch (IOException e) {
				// A pack that fails to open is logged and skipped, and the remaining packs are
				// still indexed.
				Log.e("java",e.getMessage());
				e.printStackTrace();
			}				
		}
		} catch (Exception e) {
			Log.e("java",e.getMessage());
			e.printStackTrace();
		}
	}
	
	public String getFile(String fileName) {
		try {
			// Accepts either an entry name or a full path under the data folder:
			// dataFolder+"music/a.ogg" becomes "music/a.ogg", which is both the map key and the
			// path under the temp folder.
			if (fileName.startsWith(EngineActivity.getDataFolder()))
				fileName = fileName.substring(EngineActivity.getDataFolder().length());
			String destination = EngineActivity.getTmpFolder()+fileName;
			File file = new File(destination);
			// An existing temp copy is returned as is, so each entry is extracted once until the
			// temp folder is deleted. It is written under a ".tmp" name and renamed only once
			// complete, so a failed extraction is tried again rather than taken for a copy.
			if (file.exists()) return destination;
			// A name found in no pack gives null, and callers must handle it.
			if (!mFiles.containsKey(fileName)) return null;
			ZipFile zf = mFiles.get(fileName);
			ZipEntry entry = zf.getEntry(fileName);
			InputStream zis = new BufferedInputStream(zf.getInputStream(entry));
			int count;
			byte data[] = new byte[BUFFER_SIZE];
		    // Creates the entry's subdirectories under the temp folder so nested names can be
		    // written.
		    String p = file.getParent();
		    File dir=new File(p);
		    dir.mkdirs();
		    File part = new File(destination + ".tmp");
		    part.createNewFile();
	 		FileOutputStream fos = new FileOutputStream(part, false);
		    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);
	 		while ((count = zis.read(data, 0, BUFFER_SIZE)) != -1) {
	 			dest.write(data, 0, count);
	     	}
	 		dest.flush();
	     	dest.close();
	     	fos.close();
	     	zis.close();
	     	part.renameTo(file);
	     	return destination;
		} catch (FileNotFoundException e) {
			Log.e("java",e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("java",e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("java",e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}
