/*
 * Describes a file by its type string and its size.
 */
package adb.pairing;

public interface FileInfo {

    String type();

    long size();

}
