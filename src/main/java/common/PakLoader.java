/*
 * Loads resource bytes by a 32-bit id whose high 16 bits pick a pack and whose low 16 bits pick an
 * entry. Pack 0 means a standalone JAR file named "<id>.res", read with its first 4 bytes skipped.
 * Other packs are "/<pak>.pak" files: a short count, then three ints per entry (name hash, offset,
 * size), then the data. openPak reads every pack but 2 fully into memory, while pack 2 keeps its
 * stream open and reads entries on demand. One pack is held at a time, and opening another
 * releases the first.
 */
package common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PakLoader {
        
    private static DataInputStream pakStream;

    /**
     * String.hashCode of each entry name, indexed by entry number.
     */
    private static int[] nameHashes;
    
    private static int[] offsets;
    private static int[] sizes;
    private static byte[][] cachedFiles;
    
    /**
     * Bytes already consumed from pakStream, so a forward read only has to skip the gap.
     */
    private static int streamPosition;
    
    /**
     * -1 while no pack is loaded.
     */
    private static int pakIndex = -1;
    
	public static byte[] loadResource(int resourceID) {
        if (resourceID == -1) {
            System.out.println("Attempt to load unbundled resource");
            return null;
        }
        // 0x10004 decodes to pack 1, entry 4; 0x20007 decodes to pack 2, entry 7.
        int id = resourceID & 0xffff;
        int pak = resourceID >> 16 & 0xffff;
        byte[] data = null;
        
        try {
            if (pak == 0) {
                return readJarResource(new StringBuffer().append(id).append(".res").toString(), true);
            }
            // Switching packs discards the previous pack's cached data.
            if (pakIndex != pak) {
                openPak(pak);
            }
            
            if (pak == 2) {
                System.out.println(new StringBuffer().append("Streaming resource ").append(resourceID).append(" from pak ").append(pak).toString());
                
                int offset = offsets[id];
                int size = sizes[id];

                // The stream cannot rewind, so a read behind the current position reopens the file
                // and skips from its start; offsets are treated as absolute file positions.
                if (pakStream == null || streamPosition > offset) {
                    pakStream.close();
                    pakStream = null;
                    pakStream = new DataInputStream(GameScreen2.midlet.getClass().getResourceAsStream(new StringBuffer().append("/").append(pak).append(".pak").toString()));
                    pakStream.skipBytes(offset);
                } else if (streamPosition <= offset) {
                    // Forward read: the gap is read and discarded, so with the position at 50 and
                    // an offset of 80, 30 bytes are consumed.
                    byte[] waste = new byte[offset - streamPosition];
                    pakStream.readFully(waste, 0, offset - streamPosition);
                }

                data = new byte[size];
                pakStream.readFully(data);
                streamPosition = offset + size;
                return data;
            } else {
                // The cached array itself is returned, so every caller shares the same bytes.
                return cachedFiles[id];
            }
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Error loading fileID: ").append(id).append(", PAK: ").append(pak).toString());
            exception.printStackTrace();
            // On failure the result is null unless the buffer was already allocated.
            return data;
        }
    }
    
    public static byte[] loadByName(String fileName) {
        int nameHash = fileName.hashCode();
        int resId = -1;
        if (pakIndex != -1) {
            // Searches only the currently open pack, and takes the first matching hash; with no
            // pack open, the lookup fails.
            for (int j = 0; j < nameHashes.length; j++) {
                if (nameHashes[j] != nameHash) {
                    continue;
                }
                // Rebuilds an id in loadResource's format from the open pack and the matched
                // entry.
                resId = pakIndex << 16 | j;
                break;
            }
        }
        if (resId == -1) {
            System.out.println(new StringBuffer().append("Error loading file: ").append(fileName).toString());
            return null;
        } else {
            return loadResource(resId);
        }
    }
    
    public static byte[] loadJarResource(String resourceFile) {
        return readJarResource(resourceFile, false);
    }
    
    /**
     * Copies the stream byte by byte; skip4 drops the 4-byte prefix of .res files. A missing file
     * makes getResourceAsStream return null, so null is returned through the catch.
     */
    private static byte[] readJarResource(String file, boolean skip4) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            InputStream inputStream = GameScreen2.midlet.getClass().getResourceAsStream(new StringBuffer().append("/").append(file).toString());
            if (skip4) {
                inputStream.skip(4L);
            }
            int c;
            while ((c = inputStream.read()) != -1) {
                stream.write(c);
            }
            inputStream.close();
            return stream.toByteArray();
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("getResourceFromJar(").append(file).append(") - Failed to load resource").toString());
            exception.printStackTrace();
            return null;
        }
    }
    
    public static void releaseData() {
        System.out.println("clean up pak data");
        PakLoader.pakIndex = -1;
        PakLoader.offsets = null;
        PakLoader.sizes = null;
        PakLoader.nameHashes = null;
        PakLoader.cachedFiles = null;
        try {
            if (pakStream != null) {
                pakStream.close();
                pakStream = null;
            }
        } catch (IOException ioexception) {
            System.out.println("Already closed Stream");
        }
    }
    
    public static void openPak(int pak) {
        System.out.println(new StringBuffer().append("init PAK ").append(pak).toString());
        if (pakIndex != -1) {
            releaseData();
        }
        pakIndex = pak;
        
        pakStream = new DataInputStream(GameScreen2.midlet.getClass().getResourceAsStream(new StringBuffer().append("/").append(pak).append(".pak").toString()));
        try {
            int numFiles;
            // readShort is signed, so a count above 32767 becomes negative and array creation
            // throws.
            offsets = new int[numFiles = pakStream.readShort()];
            sizes = new int[numFiles];
            nameHashes = new int[numFiles];
            for (int i = 0; i < numFiles; i++) {
                nameHashes[i] = pakStream.readInt();
                offsets[i] = pakStream.readInt();
                sizes[i] = pakStream.readInt();
            }
            if (pak != 2) {
                cachedFiles = new byte[numFiles][];
                // Entries are read one after another straight after the header, so this path
                // relies on data being stored in table order with no gaps.
                for (int i = 0; i < numFiles; i++) {
                    cachedFiles[i] = new byte[sizes[i]];
                    pakStream.readFully(cachedFiles[i]);
                }
                // Once cached, only nameHashes and cachedFiles are still needed.
                offsets = null;
                sizes = null;
                pakStream.close();
            } else {
                // pak 2 is streamed: position just past the header table
                streamPosition = 2 + numFiles * 12;
            }
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Error initialising PAK: ").append(pak).toString());
            exception.printStackTrace();
        }
    }

}
