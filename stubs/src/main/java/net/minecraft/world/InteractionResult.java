// Stand-in for Minecraft's InteractionResult (not served by any registry): how a use went.
package net.minecraft.world;

public sealed interface InteractionResult {
    default boolean consumesAction() {
        return this instanceof Success;
    }

    Success SUCCESS = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    record Success() implements InteractionResult {
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }
}
