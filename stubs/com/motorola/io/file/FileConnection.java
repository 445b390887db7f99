/*
 * Stand-in for the Motorola file API's FileConnection (the vendor API older Motorola phones had before
 * JSR-75); MicroEmulator lacks it. Only the members unnamed.FileConnections calls. No connection of this
 * type is made on this host: FileHandle uses JSR-75 when it is there.
 */
package com.motorola.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {

    long fileSize() throws IOException;

    DataInputStream openDataInputStream() throws IOException;

    DataOutputStream openDataOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    Enumeration list(String filter, boolean includeHidden) throws IOException;

    boolean isDirectory();

    void setHidden(boolean hidden) throws IOException;

    void setReadable(boolean readable) throws IOException;

    void setWriteable(boolean writable) throws IOException;

    long totalSize();

    long usedSize();

    long availableSize();

    boolean canRead() throws IOException;

    boolean canWrite() throws IOException;

    boolean isHidden() throws IOException;

    void create() throws IOException;

    void rename(String newName) throws IOException;

    void delete() throws IOException;

    boolean exists();

    void mkdir() throws IOException;

    long directorySize(boolean includeHidden) throws IOException;

    long lastModified();

    String getURL();
}
