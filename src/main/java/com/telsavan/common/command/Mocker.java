/*
 * Declares an empty marker interface with no methods for types to implement.
 */
package com.telsavan.common.command;

public interface Mocker {
}
