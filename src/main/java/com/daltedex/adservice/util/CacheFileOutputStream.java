/*
 * FileOutputStream that, once closed, passes its file to the owning cache's cacheStore.trackFile,
 * so the file is tracked only after the stream is closed.
 */
package com.daltedex.adservice.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class CacheFileOutputStream extends FileOutputStream {
	final DiskCache cache;
	File file;
	
	public CacheFileOutputStream(DiskCache cache, File file) throws FileNotFoundException {
		super(file);
		this.cache = cache;
		this.file = file;
	}
	
	public void close() throws IOException
    {
        super.close();
        this.cache.cacheStore.trackFile(this.file);
    }
}
