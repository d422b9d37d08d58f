// Stand-in for Mojang's Brigadier Message (a small working replacement; Brigadier is not a
// dependency here): the text of a command error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
