/*
 * Game tests that drive a server-side mock player through the gravity API and check what it
 * observably does: the effective and stored directions, the gravity attribute's base value, feet
 * movement on a change, suspension while riding, command permission checks, and how death and
 * End-return respawns treat the stored direction. Each test joins a player through joinMockPlayer,
 * runs its checks, calls helper.succeed, and removes the player (and any spawned pig) in a finally
 * block, so a failed check does not leave entities behind on the shared server. The death tests
 * also write the server-wide keep_gravity_on_death game rule and restore its earlier value in a
 * finally block, since later tests read the same rule.
 */
package com.torsarex.gravityshift.gametest;

import com.torsarex.gravityshift.GravityApi;
import com.torsarex.gravityshift.GravityAttributes;
import com.torsarex.gravityshift.GravityConfig;
import com.torsarex.gravityshift.GravityGameRules;
import com.torsarex.gravityshift.command.GravityCommand;
import com.torsarex.gravityshift.util.RotationUtil;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

final class PlayerTests {
    /**
     * Holds only static test entry points and helpers, so no instance is ever created.
     */
    private PlayerTests() {}

    // =========================================================================
    // Travel, fitting and the core gravity API
    // =========================================================================

    /** Sets gravity to EAST on a player at (0.5, 3, 0.5) and reads it back,
     *  together with the resulting position and fall distance. */
    static void setAndGetOnPlayer(GameTestHelper helper) {
        // The feet start at relative y 3.0 rather than the 1.0 used elsewhere, and the noCollision
        // check below confirms that the EAST box is free at this height instead of assuming it.
        ServerPlayer player = joinMockPlayer(helper, new Vec3(0.5, 3.0, 0.5));
        try {
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.DOWN,
                    "fresh player gravity");
            Checks.equal(helper, GravityApi.getOwnGravityDirection(player), Direction.DOWN,
                    "fresh player stored gravity");

            // Precondition: the centred EAST box at this standing position is free, so
            // the change is plain centring.
            EntityDimensions dims = player.getDimensions(player.getPose());
            // The predicted feet only build the box for the collision precondition; the movement
            // expectation below is written out as a number.
            Vec3 predicted = RotationUtil.getCenterAlignedPosition(
                    player.getBoundingBox(), dims, Direction.EAST);
            Checks.check(helper,
                    helper.getLevel().noCollision(player, RotationUtil.makeBoxFromDimensions(dims, Direction.EAST, predicted)),
                    "the centred EAST box is free here, so the change is plain centring");

            // A non-zero fall distance is seeded so the reset check after the change has something
            // to observe; left at 0.0 it would pass even if nothing reset it.
            player.fallDistance = 7.0;
            Vec3 feetBefore = player.position();
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                    "DOWN -> EAST reports a change");
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.EAST,
                    "gravity after set");
            // The base values in these tests, 0.0 for DOWN, 1.0 for UP and 5.0 for EAST, follow
            // the order of Direction's constants.
            Checks.check(helper, gravityInstance(player).getBaseValue() == 5.0,
                    "attribute base value: expected 5.0, got " + gravityInstance(player).getBaseValue());
            Vec3 movement = player.position().subtract(feetBefore);
            // Worked example: the 0.6 x 1.8 standing body has its centre 0.9 above the feet, and
            // under EAST the height runs along world -X from the feet, so the centre sits 0.9 in
            // -X; keeping the centre fixed needs new feet = old feet + (0, 0.9, 0) + (0.9, 0, 0) =
            // old feet + (0.9, 0.9, 0).
            Checks.near(helper, movement, new Vec3(0.9, 0.9, 0.0), 1.0e-6,
                    "feet movement for the centre-preserving DOWN -> EAST change");
            // The change resets the fall distance.
            Checks.check(helper, player.fallDistance == 0.0,
                    "fall distance after the change: expected 0.0, got " + player.fallDistance);

            // Setting the same direction again is a no-op: false, and nothing moves.
            Vec3 feetAfter = player.position();
            // Setting the direction that is already in effect must return false, and the position
            // is compared exactly because a no-op may not move the body even slightly.
            Checks.check(helper, !GravityApi.setGravityDirection(player, Direction.EAST),
                    "EAST -> EAST reports no change");
            Checks.exact(helper, player.position(), feetAfter, "position after the no-op set");
            helper.succeed();
        } finally {
            leave(helper, player);
        }
    }

    /** A non-player entity reads DOWN and has no gravity attribute, even while
     *  a player in the same test has another gravity. */
    static void nonPlayerReadsDown(GameTestHelper helper) {
        // Both entities share the test structure, so the pig's readings are taken while a non-DOWN
        // player gravity is live in the same level.
        ServerPlayer player = joinMockPlayer(helper, new Vec3(0.5, 1.0, 0.5));
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(0, 1, 0));
        try {
            // UP is set first so that any leak of player gravity into other entities would make
            // the pig read something other than DOWN.
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.UP),
                    "player DOWN -> UP reports a change");
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.UP, "player gravity in the same test");
            Checks.check(helper, player.getAttributes().hasAttribute(GravityAttributes.GRAVITY_DIRECTION),
                    "the player has the gravity attribute");

            // Both the effective and the stored getter must report DOWN for an entity that carries
            // no gravity attribute at all.
            Checks.equal(helper, GravityApi.getGravityDirection(pig), Direction.DOWN, "pig gravity");
            Checks.equal(helper, GravityApi.getOwnGravityDirection(pig), Direction.DOWN, "pig stored gravity");
            Checks.check(helper, !pig.getAttributes().hasAttribute(GravityAttributes.GRAVITY_DIRECTION),
                    "the pig must not have the gravity attribute");
            helper.succeed();
        } finally {
            // The pig is discarded before the player is removed, and both run even when a check
            // throws.
            pig.discard();
            leave(helper, player);
        }
    }

    // =========================================================================
    // Riding suspends gravity
    // =========================================================================

    /**
     * Mount a pig while EAST-gravity, assert the effective gravity reads DOWN
     * and the stored gravity stays untouched, change gravity while riding
     * (stored changes, seated position does not), dismount, assert EAST again.
     */
    static void ridingSuspendsGravity(GameTestHelper helper) {
        ServerPlayer player = joinMockPlayer(helper, new Vec3(0.5, 1.0, 0.5));
        LivingEntity pig = helper.spawn(EntityTypes.PIG, new BlockPos(0, 1, 0));
        try {
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                    "DOWN -> EAST reports a change");
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.EAST, "gravity before mounting");

            // The mount must succeed, otherwise every riding check below would be testing a player
            // standing on the ground.
            Checks.check(helper, player.startRiding(pig, true, false), "the player mounts the pig");
            Checks.check(helper, player.isPassenger(), "the player is a passenger");

            // The suspension: effective reads DOWN, stored still EAST.
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.DOWN, "gravity while riding");
            // While riding, the effective getter ignores the stored value, but the stored value
            // itself is kept.
            Checks.equal(helper, GravityApi.getOwnGravityDirection(player), Direction.EAST, "stored gravity while riding");

            // set() while riding: stored updates, the seated position must not jump.
            Vec3 seated = player.position();
            // The change still reports true while riding because the stored direction changes,
            // even though the effective one stays DOWN.
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.NORTH),
                    "EAST -> NORTH while riding reports a change");
            Checks.equal(helper, GravityApi.getOwnGravityDirection(player), Direction.NORTH, "stored gravity after a change while riding");
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.DOWN, "gravity while riding after a change");
            // Compared exactly: a change made while seated must not re-centre or shift the rider
            // at all.
            Checks.exact(helper, player.position(), seated, "position after a change while riding");

            // Put it back so dismounting visibly restores a non-DOWN gravity.
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.EAST),
                    "NORTH -> EAST while riding reports a change");

            // Dismounting ends the suspension, so the effective getter falls back to the stored
            // EAST.
            player.stopRiding();
            Checks.check(helper, !player.isPassenger(), "the player dismounted");
            Checks.equal(helper, GravityApi.getGravityDirection(player), Direction.EAST, "gravity after dismounting");
            helper.succeed();
        } finally {
            pig.discard();
            leave(helper, player);
        }
    }

    // =========================================================================
    // Commands and config
    // =========================================================================

    /** Exercises the command paths via {@code performPrefixedCommand} with a
     *  gamemaster source and an unpermitted one. */
    static void commandSetsAndResets(GameTestHelper helper) {
        ServerPlayer player = joinMockPlayer(helper, new Vec3(0.5, 1.0, 0.5));
        try {
            Commands commands = helper.getLevel().getServer().getCommands();
            // A one-element array lets the command callback lambda write the changed-player count;
            // -1 marks that the callback has not run yet.
            int[] result = {-1};
            // The callback stores the second value it receives, the count of changed targets,
            // which is expected to be 1 for a command aimed at this single player.
            CommandSourceStack gamemaster = player.createCommandSourceStack()
                    .withPermission(LevelBasedPermissionSet.GAMEMASTER)
                    .withSuppressedOutput()
                    .withCallback((success, changed) -> result[0] = changed);
            Checks.check(helper, GravityCommand.isGamemaster(gamemaster),
                    "the permitted source has gamemaster permission");

            commands.performPrefixedCommand(gamemaster, "gravity set north");
            Checks.equal(helper, GravityApi.getOwnGravityDirection(player), Direction.NORTH,
                    "gravity after 'gravity set north'");
            Checks.check(helper, result[0] == 1, "'gravity set north' result: expected 1 player changed, got " + result[0]);

            // Reset to -1 so a leftover 1 from the previous command cannot satisfy the next result
            // check.
            result[0] = -1;
            commands.performPrefixedCommand(gamemaster, "gravity reset");
            Checks.equal(helper, GravityApi.getOwnGravityDirection(player), Direction.DOWN,
                    "gravity after 'gravity reset'");
            Checks.check(helper, result[0] == 1, "'gravity reset' result: expected 1 player changed, got " + result[0]);

            // Both config checks are preconditions: with the config missing or allowSelfUse
            // switched on, the denial check below would fail for a config reason rather than a
            // permission one.
            Checks.check(helper, GravityConfig.SPEC.isLoaded(), "the server config is loaded");
            Checks.check(helper, !GravityConfig.allowSelfUse(),
                    "allowSelfUse is false (the default) for this test");

            // With allowSelfUse off, a level-0 source stays denied.
            CommandSourceStack playerSource = player.createCommandSourceStack()
                    .withPermission(LevelBasedPermissionSet.forLevel(PermissionLevel.ALL))
                    .withSuppressedOutput();
            Checks.check(helper, !GravityCommand.isGamemaster(playerSource),
                    "the unpermitted source lacks gamemaster permission");
            // The seed goes through the API, not the command, so the expected value after the
            // denied command is known and differs from NORTH.
            Checks.check(helper, GravityApi.setGravityDirection(player, Direction.UP),
                    "seed DOWN -> UP reports a change");
            // Nothing is asserted about the callback here; the unchanged stored UP is the evidence
            // that the denied command had no effect.
            commands.performPrefixedCommand(playerSource, "gravity set north");
            Checks.equal(helper, GravityApi.getOwnGravityDirection(player), Direction.UP,
                    "gravity after an unpermitted 'gravity set north'");
            helper.succeed();
        } finally {
            leave(helper, player);
        }
    }

    // =========================================================================
    // Death and the keep_gravity_on_death rule
    // =========================================================================

    /** With keep_gravity_on_death switched off, a death respawn resets the
     *  stored gravity to DOWN while other attributes carry over; an End-return
     *  clone keeps the stored gravity. */
    static void deathResetsGravity(GameTestHelper helper) {
        // The rule is switched off only for the duration of the scenario and put back in the
        // finally block, even if a check throws.
        MinecraftServer server = helper.getLevel().getServer();
        GameRule<Boolean> keepOnDeath = GravityGameRules.KEEP_GRAVITY_ON_DEATH.get();
        // Restore whatever the rule read before.
        boolean before = server.getGameRules().get(keepOnDeath);
        server.getGameRules().set(keepOnDeath, false, server);
        try {
            deathResetsGravityWithTheRuleOff(helper);
        } finally {
            server.getGameRules().set(keepOnDeath, before, server);
        }
    }

    /**
     * Runs two scenarios in sequence, a death respawn and then an End-return clone, each with its
     * own player and its own finally; helper.succeed is called only once both have passed.
     */
    private static void deathResetsGravityWithTheRuleOff(GameTestHelper helper) {
        PlayerList players = helper.getLevel().getServer().getPlayerList();
        ServerPlayer dying = joinMockPlayer(helper, new Vec3(0.5, 1.0, 0.5));
        ServerPlayer respawned = null;
        try {
            Checks.check(helper, GravityApi.setGravityDirection(dying, Direction.EAST),
                    "DOWN -> EAST reports a change");
            // An unrelated attribute the respawn must carry over.
            luck(dying).setBaseValue(3.0);
            dying.connection.markClientLoaded();
            dying.kill(helper.getLevel());
            Checks.check(helper, dying.isDeadOrDying(), "the player died");

            // The death path, as a real death runs it: PlayerList.respawn.
            respawned = players.respawn(dying, false, Entity.RemovalReason.KILLED);
            Checks.check(helper, respawned != dying, "respawn made a new player object");

            // Attributes survive death.
            Checks.check(helper, luck(respawned).getBaseValue() == 3.0,
                    "luck base value copied across the death respawn: expected 3.0, got "
                    + luck(respawned).getBaseValue());
            Checks.equal(helper, GravityApi.getOwnGravityDirection(respawned), Direction.DOWN,
                    "stored gravity after the death respawn");
            // Base 0.0 is the DOWN value in the attribute.
            Checks.check(helper, gravityInstance(respawned).getBaseValue() == 0.0,
                    "attribute base value after death: expected 0.0, got "
                    + gravityInstance(respawned).getBaseValue());
        } finally {
            // After a respawn the new object stands in for the old one, so the new player is
            // removed if it exists, otherwise the dying one.
            leave(helper, respawned != null ? respawned : dying);
        }

        // The End-return clone: PlayerList.respawn(..., alive=true) keeps the stored gravity.
        ServerPlayer traveller = joinMockPlayer(helper, new Vec3(0.5, 1.0, 0.5));
        ServerPlayer endClone = null;
        try {
            Checks.check(helper, GravityApi.setGravityDirection(traveller, Direction.EAST),
                    "DOWN -> EAST reports a change");
            // Passing true with CHANGED_DIMENSION takes the living-clone path, which keeps the
            // stored gravity whatever the rule says.
            endClone = players.respawn(traveller, true, Entity.RemovalReason.CHANGED_DIMENSION);
            Checks.check(helper, endClone != traveller, "the End return made a new player object");
            Checks.equal(helper, GravityApi.getOwnGravityDirection(endClone), Direction.EAST,
                    "stored gravity after the End-return clone");
            helper.succeed();
        } finally {
            leave(helper, endClone != null ? endClone : traveller);
        }
    }

    /** With keep_gravity_on_death on, a death respawn keeps the stored gravity,
     *  sends it after the respawn packet and before the fitted position, and
     *  fits the new body out of every block. */
    static void deathKeepsGravityWithTheRule(GameTestHelper helper) {
        MinecraftServer server = helper.getLevel().getServer();
        GameRules rules = server.getGameRules();
        GameRule<Boolean> keepOnDeath = GravityGameRules.KEEP_GRAVITY_ON_DEATH.get();
        // Confirms the rule's default is on, which the rule-off test relies on when it has to
        // switch the rule off explicitly.
        Checks.check(helper, keepOnDeath.defaultValue(), "keep_gravity_on_death is on by default");
        boolean before = rules.get(keepOnDeath);

        ServerPlayer dying = joinMockPlayer(helper, new Vec3(0.5, 3.0, 0.5));
        ServerPlayer respawned = null;
        // The rule is set only after the player has joined; the finally block restores the value
        // read before.
        rules.set(keepOnDeath, true, server);
        try {
            Checks.check(helper, GravityApi.setGravityDirection(dying, Direction.UP),
                    "DOWN -> UP reports a change");
            dying.connection.markClientLoaded();
            dying.kill(helper.getLevel());
            Checks.check(helper, dying.isDeadOrDying(), "the player died");
            // Discard what the death itself sent, so only the respawn's packets are checked.
            SentPackets.drain(dying);

            respawned = server.getPlayerList().respawn(dying, false, Entity.RemovalReason.KILLED);
            Checks.check(helper, respawned != dying, "respawn made a new player object");

            // The stored UP survived and is in effect.
            Checks.equal(helper, GravityApi.getOwnGravityDirection(respawned), Direction.UP,
                    "stored gravity after the death respawn with the rule on");
            Checks.equal(helper, GravityApi.getGravityDirection(respawned), Direction.UP,
                    "gravity in effect after the respawn");

            // The order the client depends on: the respawn packet, then the kept
            // gravity (base 1.0 = UP), then the fitted position. Two position
            // packets go out: the respawn's, then the fitted body's.
            List<Packet<?>> sent = SentPackets.drain(respawned);
            int respawnAt = SentPackets.indexOf(sent, ClientboundRespawnPacket.class);
            int gravityAt = -1;
            // Finds the first attribute update for the new player's id that carries the gravity
            // attribute at base 1.0; the loop stops at the first match, and gravityAt stays -1 if
            // none exists, which fails the ordering check.
            for (int i = 0; i < sent.size() && gravityAt < 0; i++) {
                if (sent.get(i) instanceof ClientboundUpdateAttributesPacket update
                        && update.getEntityId() == respawned.getId()
                        && update.getValues().stream().anyMatch(v ->
                                v.attribute().is(GravityAttributes.GRAVITY_DIRECTION) && v.base() == 1.0)) {
                    gravityAt = i;
                }
            }
            // Position packets are kept in send order, so the first is the respawn's and the last
            // is the fitted body's.
            List<ClientboundPlayerPositionPacket> positions = sent.stream()
                    .filter(ClientboundPlayerPositionPacket.class::isInstance)
                    .map(ClientboundPlayerPositionPacket.class::cast)
                    .toList();
            // Takes the index in the full packet list of the last position packet; with no
            // position packets at all, the size check below fails anyway.
            int positionAt = sent.lastIndexOf(positions.isEmpty() ? null : positions.getLast());
            Checks.check(helper, respawnAt >= 0, "a respawn packet went out, sent " + SentPackets.names(sent));
            Checks.check(helper, positions.size() == 2,
                    "two position packets went out (the respawn's, then the fitted body's), sent " + SentPackets.names(sent));
            // The order matters because the client must know the kept gravity before it places the
            // fitted body.
            Checks.check(helper, gravityAt > respawnAt && gravityAt < positionAt,
                    "the kept gravity (1.0 = UP) goes out after the respawn packet (#" + respawnAt
                    + ") and before the fitted position (#" + positionAt + "), found #" + gravityAt);
            // The fitted feet sit one body height above the spawn feet.
            Vec3 spawnFeet = positions.getFirst().change().position();
            Vec3 fittedFeet = positions.getLast().change().position();
            // Worked example: the spawn places a DOWN body filling y to y+1.8 above its feet;
            // under UP the body hangs 1.8 along world -Y from its feet, so feet at y+1.8 make the
            // UP body fill the same y to y+1.8 space.
            Checks.near(helper, fittedFeet, spawnFeet.add(0.0, 1.8, 0.0), 1.0e-6,
                    "the fitted feet: the spawn feet raised one body height");
            // Compared exactly, so the server-side player and the last position packet the client
            // received must agree.
            Checks.exact(helper, respawned.position(), fittedFeet,
                    "the NEW player stands where the fitted position packet says (not where the respawn put it)");
            Checks.box(helper, respawned.getBoundingBox(),
                    RotationUtil.makeBoxFromDimensions(respawned.getDimensions(respawned.getPose()), Direction.UP, respawned.position()),
                    1.0e-9, "the respawned body is the UP box at its feet");
            Checks.check(helper, respawned.level().noCollision(respawned, respawned.getBoundingBox()),
                    "the kept UP body is out of every block, feet " + respawned.position());
            helper.succeed();
        } finally {
            // The rule is restored before the player is removed, and both run even when a check
            // throws.
            rules.set(keepOnDeath, before, server);
            leave(helper, respawned != null ? respawned : dying);
        }
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    /** Joins a mock player and teleports its feet to {@code relativeFeet},
     *  relative to the test structure. */
    static ServerPlayer joinMockPlayer(GameTestHelper helper, Vec3 relativeFeet) {
        // The mock player joins the test level; its feet are then moved to the position converted
        // from structure-relative to absolute coordinates.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        Vec3 absoluteFeet = helper.absoluteVec(relativeFeet);
        player.teleportTo(absoluteFeet.x, absoluteFeet.y, absoluteFeet.z);
        return player;
    }

    /** Removes a test player from the server's player list. */
    static void leave(GameTestHelper helper, ServerPlayer player) {
        // Every test calls this in a finally block so that no mock player stays on the server's
        // player list after the test.
        helper.getLevel().getServer().getPlayerList().remove(player);
    }

    /**
     * Reads the gravity attribute instance whose base value encodes the stored direction.
     */
    private static AttributeInstance gravityInstance(ServerPlayer player) {
        return player.getAttributes().getInstance(GravityAttributes.GRAVITY_DIRECTION);
    }

    /**
     * Reads luck, the control attribute used to show that non-gravity attributes carry over a
     * death respawn.
     */
    private static AttributeInstance luck(ServerPlayer player) {
        return player.getAttributes().getInstance(Attributes.LUCK);
    }
}
