/*
 * Checked exception; only the implicit no-argument constructor exists, so no message.
 */
package com.mellario.plugin.api.exception;

public class PluginsBootException extends Exception {

    private static final long serialVersionUID = 1L;

}
