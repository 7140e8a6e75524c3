package com.telsavan.common.os.common;

import java.io.File;

/**
 * Callers must check for null; any error yields null rather than an exception.
 */
public interface FilePathProvider {

    /**
     * Retrieves a File handle based on the given path.
     *
     * @param path The OS specific path to a file.
     *
     * @return <code>null</code> if error occurs or a File based on the given path.
     */
    public File getFileByPath(String path);
}
