package com.telsavan.assess.buffer;

/**
 * Interface definition for classes that can work with the buffer.
 */
public interface BufferManager extends Buffer {

}
