/*
 * An entity that carries a grabbed victim as its passenger and drives a scripted lift-and-slam.
 * prepare writes owner, victim, start tick, yaw, scale and both starting positions into one synced
 * tag, so client and server compute the same path from age alone. at blends the victim from its
 * start toward the owner's hand and later to a drop point ahead; roll and impactPoint derive the
 * sideways tilt and ground contact from that path. On the server each tick checks owner and
 * victim, pins them, and plays sounds and applies damage at SuperiorMotion.HITS; any failed check,
 * or age 116, calls finish, which places the victim and removes the grip.
 */
package com.talvevik;

import com.zemobaki.forgeport.network.NetworkHooks;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2680;
import net.minecraft.class_2752;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

public final class StrengthGrip extends class_1297
{
    /**
     * All grip parameters live in a single synced compound, so a client reading any accessor sees
     * values from the same prepare call.
     */
    static final class_2940<class_2487> DATA = class_2945.method_12791(StrengthGrip.class, class_2943.field_13318);

    /**
     * This exists only on the server. The tick compares it with the player found by id, so the
     * grip ends if that id resolves to a different player.
     */
    UUID ownerUuid;
    class_1309 victim;
    boolean oldNoAi;
    /**
     * This stops re-entry: finish removes the entity, and removal calls finish again unless this
     * flag is already set.
     */
    boolean releasing;
    /**
     * This is the fallback drop position, set to the victim's location when the grab started.
     */
    class_243 safe = class_243.field_1353;

    public StrengthGrip(class_1299<? extends StrengthGrip> type, class_1937 level)
    {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    @Override
    protected void method_5693()
    {
        field_6011.method_12784(DATA, new class_2487());
    }

    public int ownerId()
    {
        return field_6011.method_12789(DATA).method_10550("owner");
    }

    public int victimId()
    {
        return field_6011.method_12789(DATA).method_10550("victim");
    }

    public float age(float partialTick)
    {
        // Age counts from the stored start tick; for example, start 1000, game time 1010 and
        // partial 0.5 give 10.5.
        return method_37908().method_8510() - field_6011.method_12789(DATA).method_10537("start") + partialTick;
    }

    public float facing()
    {
        return field_6011.method_12789(DATA).method_10583("yaw");
    }

    public class_243 origin()
    {
        class_2487 data = field_6011.method_12789(DATA);
        return new class_243(data.method_10574("x"), data.method_10574("y"), data.method_10574("z"));
    }

    public float size()
    {
        return field_6011.method_12789(DATA).method_10583("scale");
    }

    public void prepare(class_3222 owner, class_1309 target)
    {
        ownerUuid = owner.method_5667();
        safe = target.method_19538();
        class_2487 tag = new class_2487();
        tag.method_10569("owner", owner.method_5628());
        tag.method_10569("victim", target.method_5628());
        tag.method_10548("height", target.method_17682());
        tag.method_10544("start", method_37908().method_8510());
        tag.method_10548("yaw", owner.method_36454());
        tag.method_10548("scale", HulkLife.scale(owner));
        tag.method_10549("x", owner.method_23317());
        tag.method_10549("y", owner.method_23318());
        tag.method_10549("z", owner.method_23321());
        tag.method_10549("tx", target.method_23317());
        tag.method_10549("ty", target.method_23318());
        tag.method_10549("tz", target.method_23321());
        field_6011.method_12778(DATA, tag);
        // The grip starts at the victim's position, which is also stored as the fallback drop
        // spot.
        method_33574(safe);
    }

    public void capture(class_1309 victim)
    {
        this.victim = victim;
        if(victim instanceof class_1308 mob)
        {
            // The mob's previous flag is kept so finish can restore it instead of forcing it off.
            oldNoAi = mob.method_5987();
            mob.method_5942().method_6340();
            mob.method_5977(true);
        }
    }

    /**
     * For ages 0 to 6 the victim start position is blended toward the owner's hand point; from 99
     * to 116 the result is blended toward a point 2 blocks ahead of the owner's origin. In
     * between, the path follows the hand.
     */
    public class_243 at(float partialTick)
    {
        float age = age(partialTick);
        class_2487 tag = field_6011.method_12789(DATA);
        class_243 victim = new class_243(tag.method_10574("tx"), tag.method_10574("ty"), tag.method_10574("tz"));
        class_243 hand = origin().method_1019(SuperiorMotion.hand(age, facing(), size()));
        victim = victim.method_35590(hand, Transformation.smooth(age, 0.0F, 6.0F));
        class_243 forward = origin().method_1019(Thunderclap.forward(facing()).method_1021(2.0D));
        return victim.method_35590(forward, Transformation.smooth(age, 99.0F, 116.0F));
    }

    public float roll(float partialTick)
    {
        float roll = SuperiorMotion.sample(age(partialTick)).roll();
        // Height is floored at 0.5 so very short victims do not inflate the ratio below.
        double height = Math.max(0.5D, field_6011.method_12789(DATA).method_10583("height"));
        class_243 grip = at(partialTick);
        // Extra tilt from how far the grip has been lifted above the owner's origin
        double reach = (0.15D - (grip.field_1351 - origin().field_1351)) / height;
        double extra = (Math.toDegrees(Math.acos(class_3532.method_15350(reach, -0.98D, 0.98D))) - 90.0D) * Math.pow(Math.sin(Math.toRadians(roll)), 2.0D);
        // Below 180 degrees the extra tilt is added and above it is subtracted, so it acts on
        // whichever side the body is tipping.
        double sign = roll < 180.0F ? 1.0D : -1.0D;
        return (float)(roll + sign * extra);
    }

    public class_243 impactPoint(float partialTick)
    {
        double roll = Math.toRadians(roll(partialTick));
        double reach = field_6011.method_12789(DATA).method_10583("height") * 0.80D;
        double yaw = Math.toRadians(-facing());
        // The sideways offset is 80 percent of the victim's height, scaled by the sine of the
        // roll, then turned by the yaw; with roll 90 and height 2 it is -1.6. The height is pinned
        // just above the owner's origin height.
        double side = -Math.sin(roll) * reach;
        class_243 grip = at(partialTick);
        return new class_243(grip.field_1352 + side * Math.cos(yaw), origin().field_1351 + 0.08D, grip.field_1350 - side * Math.sin(yaw));
    }

    @Override
    public double method_5621()
    {
        return 0.0D;
    }

    @Override
    public boolean shouldRiderSit()
    {
        return false;
    }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 callback)
    {
        // The passenger is placed exactly at the grip's position, so moving the grip to at() moves
        // the victim.
        if(method_5626(passenger))
            callback.accept(passenger, method_23317(), method_23318(), method_23321());
    }

    @Override
    public void method_5773()
    {
        super.method_5773();
        if(method_37908().field_9236)
        {
            // Clients do not simulate; they only follow the path at the end of the current tick.
            method_33574(at(1.0F));
            return;
        }
        // A squared distance above 9 means the owner has moved more than 3 blocks from where the
        // grab began. The victim must also still be riding this grip.
        if(!(method_37908().method_8469(ownerId()) instanceof class_3222 owner) || !owner.method_5667().equals(ownerUuid) || !owner.method_5805() || !TalveVik.active(owner) || !Transformation.ready(owner) || !HulkTactics.canContinue(owner) || SeismicSlam.stunned(owner) || owner.method_19538().method_1025(origin()) > 9.0D || victim == null || !victim.method_5805() || victim.method_5854() != this || age(0.0F) >= 116.0F)
        {
            finish();
            return;
        }
        owner.method_5728(false);
        // The owner keeps only downward vertical velocity, so they can fall but cannot walk or
        // rise during the move.
        owner.method_18800(0.0D, Math.min(0.0D, owner.method_18798().field_1351), 0.0D);
        victim.method_18799(class_243.field_1353);
        // The victim's fall distance is cleared each tick so being carried and dropped causes no
        // fall damage.
        victim.field_6017 = 0.0F;
        victim.method_36456(facing());
        victim.field_6283 = victim.field_6220 = facing();
        victim.field_6241 = victim.field_6259 = facing();
        method_33574(at(0.0F));
        method_5865(victim, class_1297::method_5814);
        // Age is truncated to whole ticks, so each sound plays 4 ticks before its hit and each
        // impact fires on the hit tick itself.
        int now = (int)age(0.0F);
        for(int hit : SuperiorMotion.HITS)
        {
            if(now == hit - 4)
                owner.method_51469().method_8396(null, method_24515(), class_3417.field_14649, class_3419.field_15248, 1.1F, 0.8F);
            if(now == hit)
                impact(owner);
        }
    }

    void impact(class_3222 owner)
    {
        // This is reset before damaging so a recent earlier hit does not stop this one from
        // landing.
        victim.field_6008 = 0;
        victim.method_5643(owner.method_48923().method_48802(owner), 6.0F);
        class_243 point = impactPoint(0.0F);
        // The block under the impact point supplies both the particle texture and the second
        // sound.
        class_2680 state = method_37908().method_8320(class_2338.method_49638(point).method_10074());
        owner.method_51469().method_14199(new class_2388(class_2398.field_11217, state), point.field_1352, point.field_1351, point.field_1350, 32, 0.7D, 0.12D, 0.7D, 0.12D);
        owner.method_51469().method_8396(null, class_2338.method_49638(point), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1.6F, 1.05F);
        owner.method_51469().method_8396(null, class_2338.method_49638(point), state.method_26231().method_10595(), class_3419.field_15248, 0.7F, 0.7F);
    }

    public void finish()
    {
        // This returns if the grip is already removed or already releasing, so the release runs
        // once.
        if(method_31481() || releasing)
            return;
        releasing = true;
        if(victim != null)
        {
            victim.method_5848();
            if(method_37908() instanceof class_3218 serverLevel)
                serverLevel.method_14178().method_18751(this, new class_2752(this));
            if(victim instanceof class_1308 mob)
                mob.method_5977(oldNoAi);
            // Look for a free spot in front of the owner with solid ground below to drop the victim
            class_243 safe = this.safe;
            // Distances 2, 3 and 4 ahead are tried in order; the first spot where the victim's box
            // fits and the block below has collision is used, otherwise the victim goes back to
            // its start position.
            for(int distance = 2; distance <= 4; distance++)
            {
                class_243 candidate = origin().method_1019(Thunderclap.forward(facing()).method_1021(distance));
                class_238 bounds = victim.method_18377(victim.method_18376()).method_30757(candidate);
                if(method_37908().method_8587(victim, bounds) && !method_37908().method_8320(class_2338.method_49638(candidate).method_10074()).method_26220(method_37908(), class_2338.method_49638(candidate).method_10074()).method_1110())
                {
                    safe = candidate;
                    break;
                }
            }
            // Players are repositioned through their connection, other entities directly.
            if(victim instanceof class_3222 player)
                player.field_13987.method_14363(safe.field_1352, safe.field_1351, safe.field_1350, player.method_36454(), player.method_36455());
            else
                victim.method_33574(safe);
            victim.method_18799(class_243.field_1353);
            victim.field_6017 = 0.0F;
        }
        method_31472();
    }

    @Override
    public void method_5650(class_1297.class_5529 reason)
    {
        // Removing a grip that still holds a victim on the server goes through finish, which
        // releases the victim and then removes the grip again with releasing set.
        if(!method_37908().field_9236 && !releasing && victim != null)
        {
            finish();
            return;
        }
        super.method_5650(reason);
    }

    @Override
    protected void method_5749(class_2487 tag)
    {
        // Grips never survive a reload: a loaded one is discarded immediately.
        method_31472();
    }

    @Override
    protected void method_5652(class_2487 tag)
    {
    }

    @Override
    public class_2596<class_2602> method_18002()
    {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
