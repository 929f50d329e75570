package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusMoves;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderHandEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_897;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The Amadeus wrist terminal.
 *
 * <p>Each player with a parked {@link Anchor} gets a world-space hologram panel while
 * {@link #open} says the terminal is up. In first person, {@link #hand} also raises your
 * own left wrist and shows your real arm with the gauntlet on it.</p>
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class WristWorld {

	static void init() {
	}

	/** Target → the world anchor its terminal is parked on. */
	static final Map<Integer, Anchor> ANCHORS = new HashMap<>();

	static final String HEX = "0123456789ABCDEF";

	static {
		Vfx.PAINTERS.add(WristWorld::paint);
	}

	/** Does this player currently have the Amadeus terminal up? */
	static boolean open(class_1657 player) {
		class_310 mc = class_310.method_1551();
		// Your own open WristScreen counts as open whatever the action state says.
		if (player == mc.field_1724 && mc.field_1755 instanceof WristScreen) {
			return true; // your own wrist
		}
		AmadeusClient.State st = AmadeusClient.state(player.method_5628());
		// Others count as open only during action 43, within its length, while in human form.
		return st != null && st.action == 43
				&& ClientMoveClock.local() - st.start < AmadeusMoves.LENGTH[43]
				&& Amadeus.human(player);
	}

	/** Ticks since the terminal came up, for the boot ramp. */
	static float age(class_1657 player) {
		class_310 mc = class_310.method_1551();
		AmadeusClient.State st = AmadeusClient.state(player.method_5628());
		if (player == mc.field_1724 && mc.field_1755 instanceof WristScreen w) {
			return ClientMoveClock.local() - w.opened;
		}
		return st == null ? 0 : ClientMoveClock.local() - st.start;
	}

	static void anchor(class_1657 target, class_243 eye, class_243 looking, class_243 raycaster) {
		ANCHORS.put(target.method_5628(), new Anchor(eye,
				looking.method_1020(eye).method_1029(), raycaster.method_1020(eye).method_1029(),
				ClientMoveClock.local()));
	}

	/** Deterministic hex groups, seeded so each Hulk has his own terminal readings. */
	static String code(int seed, int groups) {
		StringBuilder sb = new StringBuilder();
		// Multiplying by an odd constant spreads neighbouring seeds apart before the LCG steps;
		// Java int overflow wraps, which is intended.
		int s = seed * 0x9E3779B1;
		for (int g = 0; g < groups; g++) {
			s = s * 1103515245 + 12345;
			// Bits 16 to 19 of each LCG state pick one hex digit; the low bits of this LCG repeat
			// too quickly.
			sb.append(HEX.charAt((s >>> 16) & 15));
			// A space follows every fourth digit but never ends the string, so 6 groups give "XXXX
			// XX".
			if (g % 4 == 3 && g < groups - 1) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	static void paint(Vfx.Ctx ctx) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null || ANCHORS.isEmpty()) {
			return;
		}
		long now = ClientMoveClock.local();
		// Anchors not refreshed by anchor() within 3 ticks are dropped, so a panel vanishes unless
		// its anchor is re-parked at least that often.
		ANCHORS.entrySet().removeIf(e -> now - e.getValue().time > 3);

		boolean began = false;
		for (Map.Entry<Integer, Anchor> e : ANCHORS.entrySet()) {
			class_1297 ent = mc.field_1687.method_8469(e.getKey());
			if (!(ent instanceof class_1657 target) || !open(target)) {
				continue;
			}
			// In first person this Hulk is the camera you're looking through, so his own
			// projector is skipped. Third person keeps it.
			if (target == mc.method_1560() && mc.field_1690.method_31044().method_31034()) {
				continue;
			}
			// HoloSpace is begun only once, and only if something will be drawn; flushText is
			// skipped when it never began.
			if (!began) {
				HoloSpace.begin(ctx);
				began = true;
			}
			draw(ctx, target, e.getValue(), ClientMoveClock.local() + ctx.partial);
		}
		if (began) {
			HoloSpace.flushText();
		}
	}

	// ------------------------------------------------------------ the projector

	static void draw(Vfx.Ctx ctx, class_1657 host, Anchor a, float time) {
		float open = class_3532.method_15363((age(host) + ctx.partial) / 8f, 0, 1);
		// Ease-out over 8 ticks: a linear value of 0.5 becomes 0.75.
		open = 1 - (1 - open) * (1 - open);
		if (open <= 0.01f) {
			return;
		}
		// Billboard toward the camera, sliding out from the anchor toward a point just
		// in front of his eyes as the terminal boots.
		class_243 look = host.method_5828(ctx.partial);
		class_243 mine = new class_243(look.field_1352, 0, look.field_1350);
		class_243 right = mine.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : mine.method_1029();
		class_243 up = new class_243(0, 1, 0);
		// The panel slides from the anchor toward a point 0.62 ahead of his eyes and 0.08 below
		// them.
		HoloSpace.Frame wrist = HoloSpace.facing(a.at.method_35590(host.method_5836(ctx.partial)
				.method_1019(look.method_1021(0.62)).method_1031(0, -0.08, 0), open), ctx.cam, up);
		HoloSpace.use(wrist);
		// Width starts at 20% while height starts at zero, so the panel opens from a thin strip.
		float startle = class_3532.method_16439(open, 0.2f, 1.0f);
		double w = 0.34 * startle;
		double h = 0.21 * open;

		// Ties from the anchor to the panel corners.
		for (class_243 corner : new class_243[]{wrist.at(-w, -h), wrist.at(w, -h), wrist.at(-w, h), wrist.at(w, h)}) {
			HoloSpace.glowLine(a.at, corner, 0.0025f, HoloSpace.BLUE, 0.18f * open);
		}
		for (int i = 0; i < 10; i++) {
			// Each mote cycles 0 to 1 from the anchor toward a fixed point on the panel, fading as
			// it arrives.
			float f = (time * 0.03f + i * 0.618f) % 1;
			class_243 p = a.at.method_35590(wrist.at((i * 0.37 % 1) * 2 * w - w, (i * 0.71 % 1) * 2 * h - h), f);
			HoloSpace.ctx.sprite(p, 0.006f, 0, 13,
					HoloSpace.ICE[0], HoloSpace.ICE[1], HoloSpace.ICE[2], 0.6f * open * (1 - f));
		}
		HoloSpace.ctx.sprite(a.at, 0.08f, time * 0.1f, 0,
				HoloSpace.BLUE[0], HoloSpace.BLUE[1], HoloSpace.BLUE[2], 0.7f * open);

		HoloSpace.frameBox(-w, -h, w, h, time, HoloSpace.BLUE, open);
		if (open < 0.7f) {
			return;
		}
		// Text fades in over the last 30% of the boot: open 0.85 gives ui 0.5.
		float ui = (open - 0.7f) / 0.3f;

		HoloSpace.text("WRISTCOMP", -w + 0.02, h - 0.015, 0.0034f, HoloSpace.ICE, ui, true);
		HoloSpace.line(-w + 0.015, h - 0.065, w - 0.015, h - 0.065, 0.0020f, HoloSpace.BLUE, ui * 0.6f);

		// The loading iris — pure projected geometry.
		double cx = -w * 0.45;
		double cy = -0.015;
		double r = 0.07;
		for (int i = 0; i < 5; i++) {
			// Five latitude rings at -60, -30, 0, 30 and 60 degrees.
			float a2 = -1.5707964f + 3.1415927f * (i + 1) / 6;
			HoloSpace.arc(cx, cy + class_3532.method_15374(a2) * r, class_3532.method_15362(a2) * r,
					0.0018f, 0, 6.2831855f, 28, HoloSpace.BLUE, ui * 0.55f);
		}
		for (int i = 0; i < 6; i++) {
			float a2 = time * 0.02f + i * 3.1415927f / 6;
			double sx = Math.abs(class_3532.method_15362(a2)) * r;
			class_243 prev = null;
			for (int j = 0; j <= 16; j++) {
				float b = -1.5707964f + 3.1415927f * j / 16;
				// The 0.001 keeps signum from returning zero and collapsing a meridian.
				class_243 p = HoloSpace.at(cx + class_3532.method_15362(b) * sx * Math.signum(class_3532.method_15362(a2) + 0.001f),
						cy + class_3532.method_15374(b) * r);
				if (prev != null) {
					HoloSpace.glowLine(prev, p, 0.0018f, i == 0 ? HoloSpace.ORANGE : HoloSpace.BLUE, ui * 0.6f);
				}
				prev = p;
			}
		}
		HoloSpace.arc(cx, cy, r * 1.25, 0.0025f, time * 0.05f, 2.5132742f, 18, HoloSpace.ORANGE, ui * 0.8f);

		// Decryption column — the serial is seeded by the host, so it's recognizably his.
		double rx = 0.0;
		double ry = h - 0.085;
		// The column scrolls every 4 ticks.
		int seq = (int) (time * 0.25f);
		for (int i = 0; i < 5; i++) {
			float heat = ((i + seq) % 3 == 0) ? 1 : 0.6f;
			HoloSpace.text(code(host.method_5628() * 31 + seq + i, 6), rx, ry - i * 0.04,
					0.0026f, i == 4 ? HoloSpace.ORANGE : HoloSpace.ICE, ui * (0.55f + 0.45f * heat), false);
		}
		// The counter wraps at 1000 to stay three digits.
		HoloSpace.text("SYNC " + String.format(Locale.ROOT, "%03d", (int) (time * 7) % 1000),
				rx, -h + 0.045, 0.0026f, HoloSpace.BLUE, ui * 0.8f, false);
	}

	// ------------------------------------------------------------ your own hand

	static float raise;
	static float raiseO;
	static long lastFrame;
	static final class_243 WRIST_VIEW = new class_243(-0.25, -0.19, -0.5);

	/**
	 * Raise your own left wrist in first person while the terminal is open, showing the
	 * bare arm with the gauntlet on it.
	 */
	@SubscribeEvent
	public static void hand(RenderHandEvent event) {
		class_310 mc = class_310.method_1551();
		class_742 p = mc.field_1724;
		// Only the main-hand event draws, so the arm is drawn once per frame.
		if (p == null || event.getHand() != class_1268.field_5808 || Amadeus.hulk(p)) {
			return;
		}
		// Only while Amadeus is active.
		if (!Amadeus.active(p)) {
			return;
		}
		long now = ClientMoveClock.local();
		// The event fires every frame, so raise steps only once per clock tick; raiseO keeps the
		// previous value for partial-tick blending. Raising takes about 5 ticks, lowering about 4.
		if (now != lastFrame) {
			raiseO = raise;
			raise = class_3532.method_15363(raise + (open(p) ? 0.22f : -0.3f), 0, 1);
			lastFrame = now;
		}
		float r = class_3532.method_16439(event.getPartialTick(), raiseO, raise);
		if (r <= 0.001f) {
			return;
		}
		// Smoothstep easing: 0.25 becomes about 0.156, and 0.5 stays 0.5.
		r = r * r * (3 - 2 * r);
		class_897<? super class_742> er = mc.method_1561().method_3953(p);
		if (!(er instanceof class_1007 renderer)) {
			return;
		}
		class_4587 pose = event.getPoseStack();
		boolean slim = "slim".equals(p.method_3121());
		class_591<class_742> model = renderer.method_4038();

		// Camera-to-arm basis.
		class_243 view = new class_243(0.86, 0.06, -0.5).method_1029();
		class_243 right = new class_243(-0.1, 0.8, 0.6);
		// Drops the view component from right so up is orthogonal to view; over then completes the
		// basis.
		class_243 up = right.method_1020(view.method_1021(right.method_1026(view))).method_1029();
		class_243 over = up.method_1036(view);

		// At r = 0 the arm sits 0.4 lower and 0.12 further back than WRIST_VIEW, and it slides
		// into place as r reaches 1.
		class_243 loc = WRIST_VIEW.method_1031(0, -(1 - r) * 0.4, (1 - r) * 0.12);
		float px = 0.3125f;
		// Offsets are in model pixels divided by 16; slim skins use different widths.
		float py = (slim ? 2.5f : 2f) / 16f;
		float px2 = px + ((slim ? 2.35f : 3.35f) + 0.3f) / 16f;
		float py2 = py + 0.503125f;
		float pz2 = -0.00625f;

		pose.method_22903();
		pose.method_22904(loc.field_1352, loc.field_1351, loc.field_1350);
		pose.method_34425(new Matrix4f(new Matrix3f(
				(float) up.field_1352, (float) up.field_1351, (float) up.field_1350,
				(float) view.field_1352, (float) view.field_1351, (float) view.field_1350,
				(float) over.field_1352, (float) over.field_1351, (float) over.field_1350)));
		pose.method_46416(-px2, -py2, -pz2);

		// The bare wrist and forearm.
		model.field_27433.field_3654 = model.field_27433.field_3675 = model.field_27433.field_3674 = 0;
		model.field_3484.field_3654 = model.field_3484.field_3675 = model.field_3484.field_3674 = 0;
		class_2960 skin = p.method_3117();
		int light = event.getPackedLight();
		model.field_27433.method_22698(pose, event.getMultiBufferSource().getBuffer(class_1921.method_23572(skin)), light, class_4608.field_21444);
		model.field_3484.method_22698(pose, event.getMultiBufferSource().getBuffer(class_1921.method_23580(skin)), light, class_4608.field_21444);

		// The gauntlet rides the wrist.
		pose.method_22903();
		model.field_27433.method_22703(pose);
		AmadeusHuman.Gauntlet.firstPerson(pose, event.getMultiBufferSource(), light, slim);
		pose.method_22909();
		pose.method_22909();
	}

	private WristWorld() {
	}

	record Anchor(class_243 at, class_243 out, class_243 along, long time) {
	}
}
