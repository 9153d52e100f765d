/*
 * Splits a stored path string at the last path separator and the last extension separator passed
 * to the constructor, and checks whether the path names a readable file.
 */
package com.solvorio.jagdaufsicht;

import java.io.File;

public class Filename {
	
	private String fullPath;
    private char pathSeparator,
                 extensionSeparator;

    public Filename(String str, char sep, char ext) {
        fullPath = str;
        pathSeparator = sep;
        extensionSeparator = ext;
    }

    public String getFullPath() {
        return fullPath;
    }

    /**
     * With no extension separator lastIndexOf gives -1, so the whole path is returned; "/a/b.txt"
     * yields "txt".
     */
    public String extension() {
        int dot = fullPath.lastIndexOf(extensionSeparator);
        return fullPath.substring(dot + 1);
    }

    public String filename() { // gets filename without extension
        int dot = fullPath.lastIndexOf(extensionSeparator);
        int sep = fullPath.lastIndexOf(pathSeparator);
        return fullPath.substring(sep + 1, dot);
    }

    public String path() {
        int sep = fullPath.lastIndexOf(pathSeparator);
        return fullPath.substring(0, sep);
    }
    
    public boolean ifFileExists() {
    	File file = new File(fullPath);
    	return file.exists()&&file.canRead();
    }
    
}
