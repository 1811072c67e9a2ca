/*
 * Keeps a directory of cache files under a maximum total byte size and file count by evicting the
 * files with the oldest recorded timestamps. lastModifiedMap (File to Long) and the atomic
 * totalSize and fileCount are shared with CacheScanTask, which the constructor starts on its own
 * thread to fill them from disk. After a file is written, trackFile makes room for it and records
 * it. touch refreshes a key, and remove and clear delete files while adjusting the counters. Each
 * key maps to a file named by its hashCode.
 */
package com.daltedex.adservice.util;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileCache {
	final Map lastModifiedMap;
    protected File directory;
    private final long maxSize;
    private final int maxCount;
    final AtomicLong totalSize;
    final AtomicInteger fileCount;
    final DiskCache owner;
    
    FileCache(DiskCache owner, File directory, long maximumCacheSize, int maximumCacheFileCount) {
    	this.owner = owner;
    	// Synchronized because the scan thread and callers write to it concurrently; iteration
    	// still needs the map's lock.
    	this.lastModifiedMap = Collections.synchronizedMap(new HashMap());
        this.directory = directory;
        this.maxSize = maximumCacheSize;
        this.maxCount = maximumCacheFileCount;
        this.totalSize = new AtomicLong();
        this.fileCount = new AtomicInteger();
        // The scan runs asynchronously, so the counters may still read zero just after
        // construction.
        this.startScan();
    }
    
    /**
     * Marks a key newest on disk and in the map, so evictOldest picks it last.
     */
    File touch(String key) {
        File file = this.fileFor(key);
        Long now = Long.valueOf(System.currentTimeMillis());
        file.setLastModified(now.longValue());
        this.lastModifiedMap.put(file, now);
        return file;
    }
    
    private void startScan() {
        CacheScanTask task = new CacheScanTask(this);
        Thread thread = new Thread(task);
        thread.start();
    }
    
    /**
     * Called once a file is completely written. Slots are freed before the file is counted, and
     * bytes are freed until it fits or nothing else is tracked. Its timestamp is then set so it
     * ranks as newest.
     */
    void trackFile(File file) {
    	
        int count = this.fileCount.get();
        // Example: maxCount 3 with 3 tracked files evicts once, dropping the count to 2 before the
        // new file is added.
        while (count + 1 > this.maxCount) {
            long size = this.evictOldest();
            this.totalSize.addAndGet(-size);
            count = this.fileCount.addAndGet(-1);
        }

        this.fileCount.addAndGet(1);
        long fileSize = this.sizeOf(file);
        long size;
        // Example: maxSize 100, totalSize 90 and a new file of 30: evicting a 40-byte file gives
        // 50, and 50 + 30 fits, so totalSize ends at 80.
        for (long totalSize = this.totalSize.get(); totalSize + fileSize > this.maxSize
        		&& !this.lastModifiedMap.isEmpty(); totalSize = this.totalSize.addAndGet(-size)) {
            size = this.evictOldest();
        }

        this.totalSize.addAndGet(fileSize);
        Long now = Long.valueOf(System.currentTimeMillis());
        file.setLastModified(now.longValue());
        this.lastModifiedMap.put(file, now);
    }
    
    long sizeOf(File file) {
        return file.length();
    }
    
    File fileFor(String key) {
        // Keys with equal hashCode share one file.
        return new File(this.directory, Integer.toString(key.hashCode()));
    }
    
    /**
     * Deletes only the top-level files.
     */
    final void clear() {
        this.lastModifiedMap.clear();
        this.totalSize.set(0L);
        this.fileCount.set(0);
        File[] files = this.directory.listFiles();
        if(files != null) {
            int i = 0;

            for(int n = files.length; i < n; ++i) {
                File f = files[i];
                f.delete();
            }
        }

    }
    
    /**
     * Returns 0 when nothing is tracked. The size is read before the delete, and the entry is
     * dropped from the map once its file is gone.
     */
    private long evictOldest() {
    	long removedFileSize;
    	if (lastModifiedMap.isEmpty()) {
    		removedFileSize = 0;
    	} else {
    		File oldestFile = null;
            Long oldestFileLastModified = null;
            Set entries = this.lastModifiedMap.entrySet();
            // Iterating a view of a synchronizedMap requires holding the map's own lock.
            synchronized (this.lastModifiedMap) {
            	Iterator iterator = entries.iterator();

                while (iterator.hasNext()) {
                	Map.Entry entry = (Map.Entry) iterator.next();
                	if (oldestFile == null) {
                		oldestFile = (File)entry.getKey();
                		oldestFileLastModified = (Long)entry.getValue();
                	} else {
                		Long currentFileLastModified = (Long)entry.getValue();
                		if (currentFileLastModified.longValue() < oldestFileLastModified.longValue()) {
                			oldestFile = (File)entry.getKey();
                            oldestFileLastModified = currentFileLastModified;
                        }
                	}
                }
            }
            removedFileSize = this.sizeOf(oldestFile);
            // If the delete fails and the file remains, its entry stays in the map.
            if (oldestFile != null && (oldestFile.delete() || !oldestFile.exists())) {
                this.lastModifiedMap.remove(oldestFile);
            }
    	}
        
        return removedFileSize;
    }
    
    final boolean remove(String key) {
    	File file = this.fileFor(key);
    	// Read before the delete because File.length returns 0 for a missing file. The counters
    	// change only when a tracked file was really deleted.
    	long size = this.sizeOf(file);
        boolean result = file.delete();
        if (result && this.lastModifiedMap.remove(file) != null) {
            this.totalSize.addAndGet(-size);
            this.fileCount.addAndGet(-1);
        }
        return result;
    }
}
