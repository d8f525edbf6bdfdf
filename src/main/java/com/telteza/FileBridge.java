/*
 * Opens one RandomAccessFile per instance inside one of three app directories chosen by an access
 * flag. Static helpers list, delete, create, rename and query entries in those directories and
 * report storage space. open0 maps the mode to "r" or "rw" and truncates for WRITE_TRUNC.
 * setLength, read0, write0, seek0, sizeOf0 and tell0 act on f_handle, the file open0 last opened,
 * and close0 clears it.
 */
package com.telteza;

import android.content.Context;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBridge {

	public static final int READ_ONLY				= 1;
	public static final int WRITE					= 2;
	public static final int WRITE_TRUNC			= 3;
	public static final int READ_WRITE				= 4;

	public static final int PRIVATE_ACCESS			= 1;
	public static final int SHARED_ACCESS			= 2;
	public static final int SYSTEM_ACCESS			= 3;

	/**
	 * Context.getDir creates each of these private directories if needed.
	 */
	private static final String PRIVATE_DIR			= "P";
	private static final String SHARED_DIR			= "sh";
	private static final String SYSTEM_DIR			= "sys";

	/**
	 * This is null before open0 and after close0. seek0, sizeOf0 and tell0 turn null into an
	 * IOException; read0, write0 and setLength use it directly.
	 */
	private RandomAccessFile f_handle = null;
	protected int mode = -1;
	protected int handle = -1;
	

	protected RandomAccessFile getHandle() {
		return f_handle;
	}

	protected void open0(String szFilename, int iMode, int flag) throws IOException{

		switch(iMode) {
		case READ_ONLY:
			openFile(szFilename, "r", flag);
			break;
		case WRITE:
			openFile(szFilename, "rw", flag);
			break;
		case WRITE_TRUNC:
			openFile(szFilename, "rw", flag);
			// "rw" creates the file if missing but keeps its contents, so WRITE_TRUNC empties it
			// separately.
			setLength(0);
			break;
		case READ_WRITE:
			openFile(szFilename, "rw", flag);
			break;
		}
		// An iMode outside 1–4 opens nothing but is still stored here.
		mode = iMode;
	}

	protected void openFile(String szFilename, String mode, int flag) throws IOException
	{
		// A flag outside 1–3 gives a null directory. File then treats szFilename as a path on its
		// own.
		File app_root_dir = getAppRootDir(flag);
		File j_file = new File(app_root_dir, szFilename);
		f_handle = new RandomAccessFile(j_file, mode);			 	
	}

	public void setLength(long iNewLength) throws IOException {
		f_handle.setLength(iNewLength);
	}

	static File getAppRootDir(int flag)
	{
		Context context = JletActivity.context;
		File dir = null;
		switch (flag) {
		case FileBridge.PRIVATE_ACCESS:
			dir = context.getDir(PRIVATE_DIR, Context.MODE_PRIVATE);
			break;
		case FileBridge.SHARED_ACCESS:
			dir = context.getDir(SHARED_DIR, Context.MODE_PRIVATE);
			break;
		case FileBridge.SYSTEM_ACCESS:
			dir = context.getDir(SYSTEM_DIR, Context.MODE_PRIVATE);
			break;
		}
		return dir;
	}

	protected int read0(int handle, byte[] buf, int off, int len) throws IOException {
		// This returns -1 at end of file.
		return f_handle.read(buf, off, len);
	}

	protected int write0(int handle, byte[] buf, int off, int len) throws IOException {
		f_handle.write(buf, off, len);
		// RandomAccessFile.write writes every byte or throws, so returning len is exact.
		return len;
	}

	protected void seek0(int handle, int position) throws IOException {

		if(f_handle == null) {
			throw new IOException("file not opened ");
		}
		f_handle.seek(position);
	}

	protected int sizeOf0(int handle) throws IOException {

		if(f_handle == null) {
			throw new IOException("file not opened ");
		}

		// The length is cast to int, so a file over Integer.MAX_VALUE bytes gives a wrapped value.
		return (int)f_handle.length();
	}

	protected int tell0(int handle) throws IOException {

		if(f_handle == null) {
			throw new IOException("file not opened ");
		}

		return (int)f_handle.getFilePointer();
	}

	protected synchronized void close0() throws IOException{
		// A second close0 finds null and does nothing.
		if(f_handle != null)
		{
			f_handle.close(); 
			f_handle = null;
		}
	}

	public static String[] list(String dirName, int flag) throws IOException{
		
		File dir = new File(getAppRootDir(flag),dirName);
		
		if (!dir.isDirectory()) {
			throw new IOException("not direcotry");
		}
		// File.list can return null if the directory cannot be read.
		return dir.list();
	}

	public static void remove(String name, int flag) throws IOException{
		
		File file = new File(getAppRootDir(flag), name);
		
		if (file.isDirectory()) {
			throw new IOException("can't remove direcotry");
		}
		
		// The result of delete is ignored, so a missing file raises nothing.
		file.delete();
	}

	public static boolean exists(String szFilename, int flag){

		File app_root_dir = getAppRootDir(flag);
		File file = new File(app_root_dir, szFilename);
		return file.exists();
	}

	public static void makeDirectory(String szFilename, int flag) throws IOException{

		// Names of 256 characters or more are refused.
		if(szFilename.length() >= getMaxFilename0())
			throw new IOException("name is too long.");

		File app_root_dir = getAppRootDir(flag);
		File dir = new File(app_root_dir, szFilename);
		
		// mkdirs returns false when the directory already exists, so that case throws too.
		if (!dir.mkdirs()) {
			throw new IOException("fail makeDirectory");
		}
	}
	public static void removeDirectory(String szFilename, int flag) throws IOException{
		
		File dir = null;
		
		File app_root_dir = getAppRootDir(flag);
		dir = new File(app_root_dir, szFilename);
		
		// File.delete removes only an empty directory, and it would also delete a plain file of
		// that name.
		if (!dir.delete()) {
			throw new IOException("fail to remove");
		}
	}


	public static int available0() {
		
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The product is computed in long, as free space often reaches 2 GiB and more; the int
		// result stops at Integer.MAX_VALUE.
		long blockCount = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		return (int) Math.min(blockCount*blockSize, Integer.MAX_VALUE);
	}
	
	public static boolean isFile(String szFilename, int flag){
		
		File file = new File(getAppRootDir(flag), szFilename);
		return file.isFile();
	}
	
	public static boolean isDirectory(String szFilename, int flag){
		
		File file = new File(getAppRootDir(flag), szFilename);
		return file.isDirectory();
	}
	
	public static int getCreationTime(String szFilename, int flag){
		
		File file = new File(getAppRootDir(flag), szFilename);
		// lastModified gives milliseconds as a long, and the int cast keeps only its low 32 bits.
		// A missing file gives 0.
		return (int) file.lastModified();
	}
	
	public static void rename(String szOldString, String szNewString, int flag){
		
		File file = new File(getAppRootDir(flag), szOldString);
		// A failed rename is not reported.
		file.renameTo(new File(getAppRootDir(flag), szNewString));
	}

	public static int getMaxFilename0() {
		return 256;
	}

	public static int getMaxSysFilename0() {
		return 256;
	}


	public static FileDescriptor getFileDescriptor(String fileName) throws FileNotFoundException {
		// The one-argument form reads from the private directory.
		return getFileDescriptor(fileName, PRIVATE_ACCESS);
	}

	public static FileDescriptor getFileDescriptor(String fileName, int flag) throws FileNotFoundException {
		return getFileDescriptor(fileName, READ_ONLY, flag);
	}

	public static FileDescriptor getFileDescriptor(String fileName, int mode, int flag) throws FileNotFoundException {

		File app_root_dir = getAppRootDir(flag);
		File file = new File(app_root_dir, fileName);

		int new_mode = 0;
		// WRITE_TRUNC becomes write-only with truncate. A mode outside 1–4 leaves new_mode at 0.
		switch(mode)
		{
		case READ_ONLY:
			new_mode = ParcelFileDescriptor.MODE_READ_ONLY;
			break;
		case WRITE:
			new_mode = ParcelFileDescriptor.MODE_WRITE_ONLY;
			break;
		case WRITE_TRUNC:
			new_mode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE;
			break;
		case READ_WRITE:
			new_mode = ParcelFileDescriptor.MODE_READ_WRITE;
			break;
		}

		ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, new_mode);

		return fd.getFileDescriptor();
	}


	public static int totalSpace() {

		// Measures the data directory, as available0 does.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockCount = stat.getBlockCount();
		long blockSize = stat.getBlockSize();
		// As in available0, the product is computed in long and capped at Integer.MAX_VALUE.
		return (int) Math.min(blockCount*blockSize, Integer.MAX_VALUE);
	}

}
