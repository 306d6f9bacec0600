// Stand-in for Brigadier's syntax exception: a command that does not parse or run as written.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
