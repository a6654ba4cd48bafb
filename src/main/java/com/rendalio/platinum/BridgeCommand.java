/*
 * Declares a single action that returns a result and may fail with I/O, bridge, interruption or
 * timeout errors.
 */
package com.rendalio.platinum;

import com.rendalio.platinum.library.Commands;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface BridgeCommand<T> {

    T run() throws IOException, Commands.RendaLioException, InterruptedException, TimeoutException;
}
