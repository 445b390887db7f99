/*
 * Stand-in for the Motorola file API's FileSystemRegistry; MicroEmulator lacks it. It lists the roots the
 * host's JSR-75 registry has.
 */
package com.motorola.io.file;

import java.util.Enumeration;

public final class FileSystemRegistry {

    private FileSystemRegistry() {
    }

    public static Enumeration listRoots() {
        return javax.microedition.io.file.FileSystemRegistry.listRoots();
    }
}
