/*
 * Runs a private room in a separate dimension where a player answers questions put by a mirror
 * entity, and then sends the player back to where they were. enter and enterAwakening check
 * whether a visit may start. open then builds the room, saves a return tag, moves the player in
 * and records a Visit in VISITS. Chat and the Say packet feed answer, and an outside caller runs
 * tick each game tick, which confines the player and ends the visit by time or by stage. finish
 * removes the visit, restores the player through recover and applies the outcome, while a Sync
 * packet keeps the client's view of stage and line current.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.ServerChatEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.level.BlockEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_6089;
import net.minecraft.class_7924;

/**
 * All state is static; the server side lives in VISITS, while the client side answers through the
 * replaceable predicates and receive consumer.
 */
@Mod.EventBusSubscriber(modid="talvevik")
public final class InnerWorld
{
    /**
     * Key of the room dimension; open and tick compare the player's dimension with it, and block
     * breaking or placing inside it is cancelled for everyone.
     */
    public static final class_5321<class_1937> DIM=class_5321.method_29179(class_7924.field_41223,
            new class_2960("talvevik","inner_world"));
    /**
     * Key of the return tag in the player's persistent data; open writes it and recover reads and
     * removes it, so it outlives VISITS and lets login restore a player whose visit was cut off.
     */
    static final String RETURN="HulkInnerReturn";
    /**
     * Server-side visits keyed by player UUID, one entry per visit; open also reads the centers
     * stored here to pick a free section.
     */
    static final Map<UUID,Visit> VISITS=new HashMap<>();
    /**
     * LIMIT is compared with Visit.age in tick; COOLDOWN is added to the clock for the
     * InnerForcedReady and InnerBondReady entries.
     */
    static final int LIMIT=6000,COOLDOWN=12000;

    /**
     * Indexed by Visit.question through question(), which clamps to the last entry; HINTS holds a
     * hint for each index.
     */
    static final String[] QUESTIONS={
            "Puny one sees Hulk... or just a weapon?",
            "When fighting stops... puny one leaves Hulk alone?",
            "Hulk angry. Why should Hulk trust you?"};
    static final String[] AWAKE_QUESTIONS={
            "Who is puny one?",
            "Gamma burned puny one. Hulk woke up. Puny one afraid?",
            "One body. Two of us now. Puny one ready for Hulk?"};
    static final String[] AWAKE_REPLIES={
            "Puny name. Hulk is Hulk. Hulk was always in there... waiting.",
            "Good. Fear keeps puny one careful. Hulk keeps puny one ALIVE."};

    /**
     * Uses clientActive when the level's field_9236 flag is set, and otherwise checks VISITS, so
     * the same call works in handlers on either side.
     */
    public static boolean active(class_1657 player)
    {
        return player.method_37908().field_9236 ? clientActive.test(player)
                : VISITS.containsKey(player.method_5667());
    }

    /**
     * On the server, true once the visit reaches stage 2 or 3; answer then ignores input and tick
     * holds the player still. With no visit it is false.
     */
    public static boolean locked(class_1657 player)
    {
        if(player.method_37908().field_9236) return clientLocked.test(player);
        Visit visit=VISITS.get(player.method_5667());
        return visit!=null&&visit.stage>=2;
    }

    /**
     * The Sync goes to the visit's player only; its age field carries stageAge, not the total age.
     */
    static void send(Visit visit)
    {
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> visit.player),
                new Sync(visit.stage,visit.stageAge,visit.question,visit.forced,visit.line));
    }

    static void speak(Visit visit,String line)
    {
        // The line is stored before send so that this Sync, and every periodic resync from tick,
        // carries it.
        visit.line=line;
        HulkEgo.voice(visit.player,line);
        send(visit);
    }

    /**
     * Returns false with no side effects unless every check passes. A non-forced visit also needs
     * mode 0, at least 100 clock units since lastCombat, and the clock past InnerVisitReady; for
     * example lastCombat 900 and clock 990 gives 90, which is under 100, so the visit is refused.
     */
    static boolean enter(class_3222 player,boolean forced)
    {
        if(GammaInhibitor.active(player)) return false;
        if(!HulkLife.hasPower(player)||Capture.held(player)||!player.method_5805()||player.method_7325()
                ||active(player)||player.method_37908().method_27983()==DIM
                ||player.method_5765()||!player.method_24828()||MoveLoadout.busy(player)
                ||HulkLeap.charging(player)||WallParkour.attached(player)
                ||HulkLife.regenerating(player)) return false;
        if(!forced&&(HulkLife.mode(player)!=0
                ||HulkLife.clock(player)-HulkLife.obtain(player).lastCombat<100
                ||HulkLife.clock(player)<HulkEgo.data(player).method_10537("InnerVisitReady")))
            return false;
        return open(player,forced,false);
    }

    /**
     * Runs fewer checks than enter and always opens a forced awakening visit, so asking to leave
     * is refused and questioning starts after 70 ticks.
     */
    static boolean enterAwakening(class_3222 player)
    {
        if(GammaInhibitor.active(player)) return false;
        if(!HulkLife.hasPower(player)||!player.method_5805()||player.method_7325()
                ||active(player)||player.method_37908().method_27983()==DIM
                ) return false;
        return open(player,true,true);
    }

    /**
     * Returns false only if the room dimension's level cannot be found; after that every step is
     * committed.
     */
    static boolean open(class_3222 player,boolean forced,boolean awakening)
    {
        class_3218 level=player.field_13995.method_3847(DIM);
        if(level==null) return false;

        // Give each simultaneous visitor their own section.
        int slot=0;
        Set<Integer> centers=new HashSet<>();
        for(Visit visit:VISITS.values()) centers.add(visit.center.method_10263());
        while(centers.contains(1024+slot*32)) slot++;
        class_2338 center=new class_2338(1024+slot*32,65,0);
        // build rewrites every block of the section, so a reused section is reset.
        build(level,center);

        // Captured before the form, flying flag and rage are changed below, so recover can restore
        // the values the player had on entry.
        class_2487 back=new class_2487();
        back.method_10582("Dimension",player.method_37908().method_27983().method_29177().toString());
        back.method_10549("X",player.method_23317());
        back.method_10549("Y",player.method_23318());
        back.method_10549("Z",player.method_23321());
        back.method_10548("Yaw",player.method_36454());
        back.method_10548("Pitch",player.method_36455());
        back.method_10556("Form",TalveVik.active(player));
        back.method_10556("Flying",player.method_31549().field_7479);
        back.method_10548("Rage",HulkLife.rage(player));
        player.getPersistentData().method_10566(RETURN,back);

        // Clears what the player was doing and resets the movement and AI fields of the state, so
        // none of it carries into the room.
        HulkTactics.release(player);
        HulkProjectiles.release(player,false);
        HulkGestures.clear(player);
        HulkLife.State state=HulkLife.obtain(player);
        state.mode=0;
        state.brain=null;
        state.roam=null;
        state.forward=0;
        state.jump=false;
        HulkLife.setForm(player,false);
        Transformation.remove(player);
        Combat.updateForm(player);
        player.method_31549().field_7479=false;
        player.method_7355();
        player.field_6017=0;
        player.method_18799(class_243.field_1353);
        // Center z is always 0, so the absolute z of 1.7 here, and the absolute bounds in tick,
        // are measured from the room's center.
        player.method_14251(level,center.method_10263()+0.5,65,1.7,180,0);

        InnerMirror mirror=new InnerMirror(TalveVik.INNER_MIRROR.get(),level);
        // Placed at z -3.65, just in front of the frame that build puts at dz -3 and -4; owner
        // ties the mirror to this player.
        mirror.method_5814(center.method_10263()+0.5,65,center.method_10260()-3.65);
        mirror.owner=player.method_5667();
        level.method_8649(mirror);

        Visit visit=new Visit(player,forced,awakening,center,mirror);
        VISITS.put(player.method_5667(),visit);
        // Both cooldowns are set even for forced visits: InnerForcedReady at clock plus 12000 and
        // InnerVisitReady at clock plus 1200.
        HulkEgo.data(player).method_10544("InnerForcedReady",HulkLife.clock(player)+COOLDOWN);
        HulkEgo.data(player).method_10544("InnerVisitReady",HulkLife.clock(player)+60*20L);
        speak(visit,awakening
                ? "Hrrr... puny one finally here. Look. In. The mirror."
                : forced ? "No more running. Look at Hulk."
                : "Hulk here. Come closer to the mirror.");
        return true;
    }

    /**
     * Lays the shell first, and the later loops overwrite parts of it, so their order matters. The
     * floor at dy -1 is a checker by the parity of dx+dz (dx 1, dz 0 is odd, so it gets the second
     * block). The ceiling is at dy 5, and walls stand where |dx|>=4, dz>=3 or dz==-5, with the
     * material changing at dy 2. Every placement passes flag 2.
     */
    static void build(class_3218 level,class_2338 center)
    {
        for(int dx=-5;dx<=5;dx++) for(int dz=-5;dz<=5;dz++) for(int dy=-1;dy<=5;dy++)
        {
            class_2680 state=class_2246.field_10124.method_9564();
            if(dy==-1) state=(((dx+dz)&1)==0?class_2246.field_28892:class_2246.field_28896).method_9564();
            else if(dy==5) state=class_2246.field_10075.method_9564();
            else if(Math.abs(dx)>=4||dz>=3||dz==-5)
                state=(dy<2?class_2246.field_28892:dy==2?class_2246.field_28900:class_2246.field_9978).method_9564();
            level.method_8652(center.method_10069(dx,dy,dz),state,2);
        }

        // Builds the frame behind the mirror at dz -3 and -4, then a row across dz -4 at floor
        // height.
        for(int dx=-1;dx<=1;dx++)
        {
            level.method_8652(center.method_10069(dx,0,-3),class_2246.field_10499.method_9564(),2);
            for(int dy=1;dy<=3;dy++)
                level.method_8652(center.method_10069(dx,dy,-4),class_2246.field_10499.method_9564(),2);
        }
        for(int dx=-4;dx<=4;dx++)
            level.method_8652(center.method_10069(dx,0,-4),class_2246.field_28898.method_9564(),2);

        // A column at dz 2 between the player's spot and the front wall, plus single features at
        // (1,1,1), at dx 3 across dz -1..0, and a block above the frame given property value 10.
        for(int y=0;y<3;y++) for(int dx=-1;dx<=1;dx++)
            level.method_8652(center.method_10069(dx,y,2),class_2246.field_10075.method_9564(),2);
        level.method_8652(center.method_10069(1,1,1),class_2246.field_10494.method_9564(),2);

        for(int dz=-1;dz<=0;dz++) for(int y=0;y<4;y++)
            level.method_8652(center.method_10069(3,y,dz),class_2246.field_10077.method_9564(),2);
        level.method_8652(center.method_10069(0,4,-3),class_2246.field_31037.method_9564()
                .method_11657(class_6089.field_31187,10),2);
    }

    /**
     * Both default to false, so a client reports no visit until these are replaced.
     */
    public static Predicate<class_1657> clientActive=player -> false;
    public static Predicate<class_1657> clientLocked=player -> false;

    /**
     * The one-argument form passes -1 as the previous kind.
     */
    static int answerKind(String raw){return InnerAnswers.kind(raw,-1);}
    static int answerKind(String raw,int previous)
    {
        return InnerAnswers.kind(raw,previous);
    }

    /**
     * Returns false only when the player has no visit; true means the text was consumed, even when
     * it was ignored. Accepted answers are spaced at least 20 clock units apart: an answer at 500
     * sets answerReady to 520, so text arriving at 510 is dropped.
     */
    static boolean answer(class_3222 player,String raw)
    {
        Visit visit=VISITS.get(player.method_5667());
        if(visit==null) return false;
        if(visit.stage>=2) return true;

        long clock=HulkLife.clock(player);
        if(clock<visit.answerReady) return true;
        visit.answerReady=clock+20;
        String text=raw==null?"":HulkConversation.normalize(raw);
        // The exit phrases are matched after normalize. A voluntary visit finishes without a
        // takeover; a forced one gets a refusal, and no question is consumed.
        if(text.equals("leave")||text.equals("let me out")||text.equals("wake up"))
        {
            if(!visit.forced) finish(player,false,false);
            else speak(visit,visit.awakening
                    ?"No leaving. Not this time. Not ever."
                    :"First answer Hulk. Hulk needs to hear you.");
            return true;
        }

        // In stage 0 any message just starts the questions, just as walking up to the mirror does
        // in tick.
        if(visit.stage==0)
        {
            visit.stage=1;
            visit.stageAge=0;
            speak(visit,visit.question());
            return true;
        }

        // The raw text is passed, not the normalized one; awakening visits use their own question
        // list and no hints.
        InnerAnswers.Reply reply=visit.awakening
                ? InnerAnswers.awaken(visit.question,raw,visit.unclear,AWAKE_QUESTIONS)
                : InnerAnswers.visit(visit.question,raw,visit.unclear,QUESTIONS,HINTS);
        // Outcome -1 leads to stage 2, which ends in a takeover after 120 ticks. Outcome 0 counts
        // an unclear answer, and 1 moves to the next question. Any other value leads to stage 3,
        // which ends at the mirror after 65 ticks; answers that are not warm in the last two cases
        // add to cold.
        switch(reply.outcome())
        {
            case -1:
                visit.stage=2;
                visit.stageAge=0;
                visit.mirror.stage(2);
                break;
            case 0:
                visit.unclear++;
                break;
            case 1:
                visit.question++;
                visit.unclear=0;
                if(!reply.warm()) visit.cold++;
                break;
            default:
                visit.stage=3;
                visit.stageAge=0;
                visit.mirror.stage(3);
                if(!reply.warm()) visit.cold++;
                break;
        }
        speak(visit,reply.line());
        return true;
    }
    static final String[] HINTS={"Say it simple. Puny one sees HULK... or a WEAPON?",
            "Say it simple. Puny one STAYS... or LEAVES?","Tell Hulk WHY. Why trust puny one?"};

    /**
     * Returns false only when the player has no visit, so the caller can go on with normal
     * handling; in every other case the visit has taken over the tick.
     */
    static boolean tick(class_3222 player,HulkLife.State state)
    {
        Visit visit=VISITS.get(player.method_5667());
        if(visit==null) return false;
        if(!player.method_5805()||!HulkLife.hasPower(player))
        {
            finish(player,false,false);
            return true;
        }

        visit.age++;
        visit.stageAge++;
        // Movement input is cleared every tick so the player cannot walk or jump while the visit
        // lasts.
        state.forward=0;
        state.jump=false;
        player.field_6017=0;
        player.method_5646();
        // Leaving the room dimension by any other means ends the visit without a takeover.
        if(player.method_37908().method_27983()!=DIM)
        {
            finish(player,false,false);
            return true;
        }
        // With center x 1056, the player may stand between x 1052.3 and 1059.7 while the reset
        // point is 1056.5, because the check omits the +0.5. They may also range from y 64 to 70
        // and from z -4.6 to 2.7; at x 1060 the difference of 4.0 exceeds 3.7 and the player is
        // sent back.
        if(player.method_23318()<64||player.method_23318()>70
                ||Math.abs(player.method_23317()-visit.center.method_10263())>3.7
                ||player.method_23321()>2.7||player.method_23321()<-4.6)
            player.field_13987.method_14363(visit.center.method_10263()+0.5,visit.center.method_10264(),
                    visit.center.method_10260()+1.2,180,0);

        // && binds tighter than ||, so coming near the mirror (method_5858 under 17) starts any
        // visit, while a forced one also starts on its own at age 70 for an awakening or 100
        // otherwise.
        if(visit.stage==0&&(player.method_5858(visit.mirror)<17||visit.forced
                &&visit.age>=(visit.awakening?70:100)))
        {
            visit.stage=1;
            visit.stageAge=0;
            speak(visit,visit.question());
        }
        // stageAge is reset in answer and incremented above, so it equals 1 only on the first tick
        // of the new stage, which moves the player once to just in front of the mirror.
        if(visit.stage>=2)
        {
            player.method_18799(class_243.field_1353);
            if(visit.stageAge==1)
                player.field_13987.method_14363(visit.center.method_10263()+0.5,visit.center.method_10264(),
                        visit.center.method_10260()-0.1,180,0);
        }

        if(visit.stage==2&&visit.stageAge>=120)
        {
            finish(player,true,false);
            return true;
        }
        if(visit.stage==3&&visit.stageAge>=65)
        {
            finish(player,false,true);
            return true;
        }
        // When LIMIT is reached, a forced visit ends in a takeover and a voluntary one does not.
        if(visit.age>=LIMIT)
        {
            finish(player,visit.forced,false);
            return true;
        }
        // Resends every 20 ticks so the client stays in step between lines.
        if(visit.age%20==0) send(visit);
        return true;
    }

    /**
     * Removes the visit before anything else, so active is false during recover and the effects
     * that follow. With no visit, recover does nothing without a tag and cold stays false. An
     * awakening visit returns early and skips the mirror and takeover effects.
     */
    static void finish(class_3222 player,boolean takeOver,boolean mirrorEnd)
    {
        Visit visit=VISITS.remove(player.method_5667());
        if(visit!=null) visit.mirror.method_31472();
        recover(player);
        if(visit!=null&&visit.awakening&&HulkLife.hasPower(player))
        {
            GammaAwakening.awoken(player);
            Combat.NET.send(PacketDistributor.PLAYER.with(() -> player),new Sync(-1,0,0,false,""));
            return;
        }
        if(mirrorEnd)
        {
            if(HulkJournal.once(player,"Mirror")) HulkJournal.mirror(player);
            HulkEgo.change(HulkEgo.data(player),"Anger",-25);
            long clock=HulkLife.clock(player);
            // Two or more cold answers withhold the trust bonus.
            boolean cold=visit!=null&&visit.cold>=2;
            // The bonus is further gated by InnerBondReady, so it is granted at most once per
            // COOLDOWN.
            if(!cold&&clock>=HulkEgo.data(player).method_10537("InnerBondReady"))
            {
                HulkEgo.change(HulkEgo.data(player),"Trust",3);
                HulkEgo.data(player).method_10544("InnerBondReady",clock+COOLDOWN);
            }
            HulkLife.State state=HulkLife.obtain(player);
            state.mode=0;
            state.control=1;
            // Applies to the rage that recover just restored; for example 10 becomes 0 and 40
            // becomes 25.
            state.rage=Math.max(0,state.rage-15);
        }
        // Runs after recover, so the takeover starts from the restored form, with rage raised to
        // at least 80.
        if(takeOver&&HulkLife.hasPower(player))
        {
            HulkEgo.change(HulkEgo.data(player),"Anger",8);
            HulkLife.State state=HulkLife.obtain(player);
            state.rage=Math.max(80,state.rage);
            HulkLife.takeOver(player,state);
        }

        // Stage -1 tells the client the visit is over; the awakening branch sends the same
        // message.
        Combat.NET.send(PacketDistributor.PLAYER.with(() -> player),new Sync(-1,0,0,false,""));
    }

    static void recover(class_3222 player)
    {
        // Copies the tag and removes it before moving the player, so a second call does nothing.
        if(!player.getPersistentData().method_10545(RETURN)) return;
        class_2487 back=player.getPersistentData().method_10562(RETURN).method_10553();
        player.getPersistentData().method_10551(RETURN);
        class_3218 level=null;
        try
        {
            level=player.field_13995.method_3847(class_5321.method_29179(class_7924.field_41223,
                    new class_2960(back.method_10558("Dimension"))));
        }
        catch(Exception ignored) {}
        if(level==null||level.method_27983()==DIM) level=player.field_13995.method_30002();
        double x=back.method_10574("X"),y=back.method_10574("Y"),z=back.method_10574("Z");
        // A non-finite coordinate makes the sum non-finite, so any NaN or infinity, like a height
        // outside the level, sends the player to the level's spawn position instead.
        if(!Double.isFinite(x+y+z)||y<level.method_31607()||y>=level.method_31600())
        {
            class_2338 spawn=level.method_43126();
            x=spawn.method_10263()+0.5;
            y=spawn.method_10264();
            z=spawn.method_10260()+0.5;
        }
        player.method_14251(level,x,y,z,back.method_10583("Yaw"),back.method_10583("Pitch"));
        player.method_18799(class_243.field_1353);
        player.field_6017=0;
        HulkLife.State state=HulkLife.obtain(player);
        state.mode=0;
        state.age=0;
        state.rage=back.method_10583("Rage");
        state.brain=null;
        state.roam=null;
        HulkLife.setForm(player,back.method_10577("Form"));
        // The form is restored from the tag, and a restored form is resynced with 160.
        if(back.method_10577("Form")) Transformation.sync(player,160);
        else Transformation.remove(player);
        Combat.updateForm(player);
        HulkLife.save(player,state);
        // Flying comes back only if the saved flag was set and field_7478 still allows it.
        player.method_31549().field_7479=player.method_31549().field_7478&&back.method_10577("Flying");
        player.method_7355();
    }

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void death(LivingDeathEvent event)
    {
        // Cancels the death of a visitor and keeps their health at 1 or more.
        if(event.getEntity() instanceof class_3222&&active((class_3222)event.getEntity()))
        {
            event.setCanceled(true);
            ((class_3222)event.getEntity()).method_6033(Math.max(1,((class_3222)event.getEntity()).method_6032()));
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event)
    {
        // Restores a player whose return tag survived a logout or a server stop.
        if(event.getEntity() instanceof class_3222) recover((class_3222)event.getEntity());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        // Only the visit and mirror are dropped; the return tag stays, so login can restore the
        // player.
        Visit visit=VISITS.remove(event.getEntity().method_5667());
        if(visit!=null) visit.mirror.method_31472();
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event)
    {
        // Clears visits without recovering anyone; their tags are handled by login.
        VISITS.clear();
    }

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void damage(LivingAttackEvent event)
    {
        // Attack, hurt and knockback events are cancelled at the highest priority while the player
        // is in a visit.
        if(event.getEntity() instanceof class_1657&&active((class_1657)event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event)
    {
        if(event.getEntity() instanceof class_1657&&active((class_1657)event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void knockback(LivingKnockBackEvent event)
    {
        if(event.getEntity() instanceof class_1657&&active((class_1657)event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent event)
    {
        // Applies to anyone in the room dimension, not only to players on a visit.
        if(event.getLevel() instanceof class_1937&&((class_1937)event.getLevel()).method_27983()==DIM)
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void placeBlock(BlockEvent.EntityPlaceEvent event)
    {
        if(event.getLevel() instanceof class_1937&&((class_1937)event.getLevel()).method_27983()==DIM)
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickItem event)
    {
        // Item and block use are blocked while in a visit.
        if(active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void blockUse(PlayerInteractEvent.RightClickBlock event)
    {
        if(active(event.getEntity())) event.setCanceled(true);
    }

    /**
     * receiveCanceled lets chat cancelled by earlier handlers still be read as an answer; the
     * message is cancelled and handed to answer.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST,receiveCanceled=true)
    public static void chat(ServerChatEvent event)
    {
        if(active(event.getPlayer()))
        {
            event.setCanceled(true);
            answer(event.getPlayer(),event.getRawText());
        }
    }

    /**
     * Does nothing until a client handler replaces it.
     */
    public static Consumer<Sync> receive=message -> {};

    /**
     * Ids 34 and 28 register the two messages; Say text is capped at 256 characters and Sync's
     * line at 512. The encoder and decoder must keep the same field order: stage, age, question,
     * forced, line.
     */
    public static void register()
    {
        Combat.NET.messageBuilder(Say.class,34,NetworkDirection.PLAY_TO_SERVER)
                .encoder((message,buffer) -> buffer.method_10788(message.text,256))
                .decoder(buffer -> new Say(buffer.method_10800(256)))
                .consumerMainThread((message,supplier) ->
                {
                    class_3222 player=supplier.get().getSender();
                    // The sender can be null, and only players in a visit are answered.
                    if(player!=null&&active(player)) answer(player,message.text);
                    supplier.get().setPacketHandled(true);
                }).add();
        Combat.NET.messageBuilder(Sync.class,28,NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message,buffer) ->
                {
                    buffer.writeInt(message.stage);
                    buffer.writeInt(message.age);
                    buffer.writeInt(message.question);
                    buffer.writeBoolean(message.forced);
                    buffer.method_10788(message.line,512);
                })
                .decoder(buffer -> new Sync(buffer.readInt(),buffer.readInt(),buffer.readInt(),
                        buffer.readBoolean(),buffer.method_10800(512)))
                .consumerMainThread((message,supplier) ->
                {
                    receive.accept(message);
                    supplier.get().setPacketHandled(true);
                }).add();
    }

    public record Say(String text) {}

    public record Sync(int stage,int age,int question,boolean forced,String line) {}

    /**
     * Mutable state of a single visit. age counts all ticks and stageAge counts ticks since the
     * last stage change. question is the current index, while unclear and cold count answers, and
     * answerReady is the earliest clock time at which the next answer is accepted.
     */
    static final class Visit
    {
        final class_3222 player;
        final boolean forced,awakening;
        final class_2338 center;
        final InnerMirror mirror;
        int age,stage,stageAge,question,unclear,cold;
        long answerReady;
        String line="";

        Visit(class_3222 player,boolean forced,boolean awakening,class_2338 center,InnerMirror mirror)
        {this.player=player;this.forced=forced;this.awakening=awakening;this.center=center;this.mirror=mirror;}

        /**
         * Clamps the index, so question 3 with three entries returns the entry at index 2.
         */
        String question()
        {
            return awakening
                    ? AWAKE_QUESTIONS[Math.min(question,AWAKE_QUESTIONS.length-1)]
                    : QUESTIONS[Math.min(question,QUESTIONS.length-1)];
        }
    }
}
