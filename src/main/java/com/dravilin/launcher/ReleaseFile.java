/*
 * Holds one release file as four strings that are set once by the constructor and only read after.
 * In the tests, patcher.xml entry a.txt gives source f/a.txt, dest data/a.txt and the MD5 hex of
 * its content.
 */
package com.dravilin.launcher;

class ReleaseFile {
    private String name;
    private String source;
    private String dest;
    private String checksum;

    public ReleaseFile(String name, String source, String dest, String checksum) {
        this.name = name;
        this.source = source;
        this.dest = dest;
        this.checksum = checksum;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getDest() {
        return dest;
    }

    public String getChecksum() {
        return checksum;
    }
}
