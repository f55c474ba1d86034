/*
 * splitIntoChunks cuts a string into pieces of the given size, with a shorter last piece. An exact
 * multiple adds no empty piece, and a string shorter than the size stays whole.
 */
package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConfigParamTest {

    @Test
    void splitsLongValueIntoChunksWithShorterLastOne() {
        assertArrayEquals(new String[] { "abc", "def", "g" }, ConfigParam.splitIntoChunks("abcdefg", 3));
        assertArrayEquals(new String[] { "abc", "def" }, ConfigParam.splitIntoChunks("abcdef", 3));
        assertArrayEquals(new String[] { "ab" }, ConfigParam.splitIntoChunks("ab", 255));
    }
}
