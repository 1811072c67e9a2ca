/*
 * Fills a FileCache's bookkeeping from disk: it sums file sizes, counts files and records each
 * file's last-modified time so evictOldest can rank them.
 */
package com.daltedex.adservice.util;

import java.io.File;

class CacheScanTask implements Runnable {

	final FileCache cache;
	
	CacheScanTask(final FileCache cache) {
		this.cache = cache;
	}
	
	@Override
	public void run() {
		File[] files = this.cache.directory.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and the counters
        // then keep their values.
        if (files != null) {
            int size = 0;
            int count = 0;
            int length = files.length;

            for (int index = 0; index < length; ++index) {
                File file = files[index];
                size = (int)(size + this.cache.sizeOf(file));
                ++count;
                this.cache.lastModifiedMap.put(file, Long.valueOf(file.lastModified()));
            }

            this.cache.totalSize.set(size);
            this.cache.fileCount.set(count);
        }
	}
}
