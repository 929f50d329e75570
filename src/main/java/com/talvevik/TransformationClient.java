/*
 * Client-side rendering of the transformation from the shared timeline in Transformation. It
 * receives server Sync records to align start ticks, then each frame poses the model and scales
 * the pose stack by growth. It also draws the human skin while it is replaced by the morph, and
 * overlays glowing eyes during the first 14 ticks. A RedMorph timeline takes precedence over the
 * regular one whenever it is morphing.
 */
package com.talvevik;

import com.talvevik.amadeus.Amadeus;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RedMorph;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderPlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_7833;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class TransformationClient {
	private static final class_2960 EYES =
			new class_2960("talvevik", "textures/transformation_eye.png");

	static {
		// Trackers and the player follow the server's transformation timeline.
		Transformation.receive = sync -> {
			// Entities the client level cannot resolve, or that are not players, are ignored.
			class_638 level = class_310.method_1551().field_1687;
			if (level != null && level.method_8469(sync.entity()) instanceof class_1657 player)
				Transformation.synchronizeStart(player, sync.started(), sync.returning(), sync.rate());
		};
	}

	static boolean red(class_1657 player) {
		return RedMorph.morphing(player);
	}

	static boolean ross(class_1657 player) {
		return red(player) && !Amadeus.hulk(player);
	}

	static boolean shown(class_1657 player) {
		return red(player) || Transformation.visible(player);
	}

	/**
	 * The red morph's timeline overrides the regular one.
	 */
	static float age(class_1657 player, float partialTick) {
		return red(player) ? RedMorph.age(player, partialTick) : Transformation.age(player, partialTick);
	}

	public static void pose(class_572<?> model, class_1657 player, float partialTick) {
		if (!shown(player)) return;
		float raw = age(player, partialTick);
		// A return age is folded back so the pose plays in reverse.
		float age = raw < 0f ? -raw - 1f : raw;
		if (age >= 82f) return;
		float tick = player.field_6012 + partialTick;
		// rise peaks from ticks 0–6 and fades over 11–17, while crouch takes over across the same
		// window.
		float rise = Transformation.smooth(age, 0f, 6f) * (1f - Transformation.smooth(age, 11f, 17f));
		float crouch = Transformation.smooth(age, 11f, 17f);
		// The shake grows with beat and vanishes when both rise and crouch are zero.
		float shake = (float) Math.sin(tick * 2.9f) * (0.03f + 0.05f * Transformation.beat(raw)) * (rise + crouch);
		// Rotations are written absolutely, so no earlier animation state carries into the pose.
		model.field_3391.field_3654 = 0f;
		model.field_3391.field_3675 = 0f;
		model.field_3391.field_3674 = 0f;
		model.field_3398.field_3654 = 0.5f * rise + 0.42f * crouch + shake;
		model.field_3398.field_3675 = shake * 2f;
		model.field_3392.field_3654 = 0f;
		model.field_3397.field_3654 = 0f;
		model.field_3392.field_3675 = 0f;
		model.field_3397.field_3675 = 0f;
		model.field_3397.field_3674 = -0.12f * crouch;
		model.field_3392.field_3674 = 0.12f * crouch;
		model.field_27433.field_3654 = -2.55f * rise - 0.85f * crouch + shake;
		model.field_3401.field_3654 = -2.55f * rise - 0.85f * crouch - shake;
		model.field_27433.field_3674 = -0.55f * rise - 0.38f * crouch;
		model.field_3401.field_3674 = 0.55f * rise + 0.38f * crouch;
		model.field_27433.field_3675 = 0.35f * rise;
		model.field_3401.field_3675 = -0.35f * rise;
		// field_3394 is set to follow field_3398 through method_17138 after the head is posed.
		model.field_3394.method_17138(model.field_3398);
	}

	/**
	 * Pushes a pose level that skinUnderMorph pops after rendering; the second argument is passed
	 * on as the age.
	 */
	static void begin(RenderPlayerEvent.Pre pre, float partialTick) {
		pre.getPoseStack().method_22903();
		grow(pre.getPoseStack(), partialTick);
	}

	/**
	 * Full growth scales width by 1.75 and height by about 1.778. At age 17, growth is 0.033 and
	 * breath is 1.035, so width becomes about 1.06.
	 */
	static void grow(class_4587 poseStack, float age) {
		float growth = Transformation.bodyGrowth(age);
		float pose = Transformation.kneel(age);
		// Brief horizontal pulse on each heartbeat while growing.
		float breath = 1f + 0.06f * Transformation.beat(age)
				* (age < 0f ? 0f : 1f - Transformation.smooth(age, 52f, 60f));
		poseStack.method_22905((1f + growth * 0.75f) * breath, 1f + growth * 0.7777779f,
				(1f + growth * 0.75f) * breath);
		poseStack.method_46416(0f, -0.66f * pose, 0f);
	}

	/**
	 * True only in the first 14 ticks of a forward transform. Spectators are excluded, and so are
	 * RedHulk-form players who are not morphing.
	 */
	static boolean early(class_1297 entity, float partialTick) {
		if (!(entity instanceof class_1657 player) || player.method_7325()
				|| !shown(player) || RedHulk.form(player) && !red(player)) return false;
		float age = age(player, partialTick);
		return age >= 0f && age < 14f;
	}

	public static void scale(class_1309 entity, class_4587 poseStack, float partialTick) {
		if (early(entity, partialTick)) grow(poseStack, age((class_1657) entity, partialTick));
	}

	/**
	 * alpha fades the skin, eyes enables the eye quads, and limbs shifts the Ross tint from green
	 * and blue toward red.
	 */
	static void humanoid(RenderPlayerEvent event, float alpha, boolean eyes, float age, float limbs) {
		var player = (class_742) event.getEntity();
		var poseStack = event.getPoseStack();
		var model = (class_591) event.getRenderer().method_4038();
		float hurt = 0f;
		boolean ross = ross(player);
		poseStack.method_22903();
		// Rotates by the interpolated body yaw, then flips and shrinks the model into entity
		// space.
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f
				- class_3532.method_17821(event.getPartialTick(), player.field_6220, player.field_6283)));
		poseStack.method_22905(-0.9375f, -0.9375f, 0.9375f);
		poseStack.method_22904(0d, -1.501d, 0d);
		if (alpha > 0f) model.method_2828(poseStack,
				event.getMultiBufferSource().getBuffer(class_1921.method_23580(player.method_3117())),
				event.getPackedLight(), class_4608.field_21444,
				ross ? 1f : 1f - 0.32f * hurt, ross ? 1f - 0.62f * limbs : 1f - 0.2f * hurt,
				ross ? 1f - 0.70f * limbs : 1f - 0.54f * hurt, alpha);
		// Eye quads are drawn in the head's transform, with alpha rising over ages 8–20.
		if (eyes && age > 8f) {
			poseStack.method_22903();
			model.field_3398.method_22703(poseStack);
			var eye = event.getMultiBufferSource().getBuffer(class_1921.method_23026(EYES));
			float alive = Transformation.smooth(age, 8f, 20f);
			// One glowing quad per eye on the front face of the head.
			for (int side : new int[] {-1, 1}) {
				// Each eye is 0.125 wide and 0.0625 tall, placed just in front of the head's front
				// face at z = -0.253.
				float x0 = side < 0 ? -0.1875f : 0.0625f;
				float x1 = x0 + 0.125f;
				float y0 = -0.25f;
				float y1 = y0 + 0.0625f;
				float z = -0.253f;
				float[][] verts = {{x0, y1, z, 0, 1}, {x1, y1, z, 1, 1}, {x1, y0, z, 1, 0}, {x0, y0, z, 0, 0}};
				for (float[] p : verts) {
					eye.method_22918(poseStack.method_23760().method_23761(), p[0], p[1], p[2])
							.method_22915(ross ? 1f : 0.20f, ross ? 0.86f : 1.00f, ross ? 0.25f : 0.03f, alive)
							.method_22913(p[3], p[4]).method_22922(class_4608.field_21444)
							.method_22916(15_728_880).method_23763(poseStack.method_23760().method_23762(), 0f, 0f, -1f)
							.method_1344();
				}
			}
			poseStack.method_22909();
		}
		poseStack.method_22909();
	}

	static void skinUnderMorph(RenderPlayerEvent.Pre pre, float age) {
		begin(pre, age);
		var player = (class_742) pre.getEntity();
		var model = (class_591) pre.getRenderer().method_4038();
		model.method_17086(player, 0f, 0f, pre.getPartialTick());
		model.method_17087(player, 0f, 0f, player.field_6012 + pre.getPartialTick(), 0f, 0f);
		var parts = new class_630[] {model.field_3398, model.field_3394, model.field_3391, model.field_3483,
				model.field_27433, model.field_3484, model.field_3401, model.field_3486, model.field_3397,
				model.field_3482, model.field_3392, model.field_3479};
		var groups = new String[] {"head", "head", "body", "body", "rightArm", "rightArm", "leftArm", "leftArm",
				"rightLeg", "rightLeg", "leftLeg", "leftLeg"};
		boolean[] visible = new boolean[parts.length];
		float[][] source = new float[parts.length][3];
		// Hide parts already replaced by the morph and shrink the rest; restored after rendering.
		for (int i = 0; i < parts.length; i++) {
			visible[i] = parts[i].field_3665;
			parts[i].field_3665 = parts[i].field_3665 && MorphGeometry.progress(groups[i], age) <= 0f;
			source[i] = new float[] {parts[i].field_37938, parts[i].field_37939, parts[i].field_37940};
			// Head parts shrink by up to 30% and the rest by up to 15%, in proportion to the morph
			// progress.
			float grow = 1f - (i < 2 ? 0.30f : 0.15f) * MorphGeometry.progress(groups[i], age);
			parts[i].field_37938 *= grow;
			parts[i].field_37939 *= grow;
			parts[i].field_37940 *= grow;
		}
		// During a return the limb tint eases out over elapsed ticks 20–60.
		float limbs = age < 0f ? 1f - Transformation.smooth(-age - 1f, 20f, 60f) : 1f;
		try {
			humanoid(pre, 1f, false, age, limbs);
		} finally {
			for (int i = 0; i < parts.length; i++) {
				parts[i].field_3665 = visible[i];
				parts[i].field_37938 = source[i][0];
				parts[i].field_37939 = source[i][1];
				parts[i].field_37940 = source[i][2];
			}
		}
		pre.getPoseStack().method_22909();
	}

	@SubscribeEvent
	public static void after(RenderPlayerEvent.Post event) {
		// Runs only during forward ages 0 to 14, the same window that early uses.
		if (!shown(event.getEntity()) || event.getEntity().method_7325()
				|| age(event.getEntity(), event.getPartialTick()) >= 14f) return;
		float age = age(event.getEntity(), event.getPartialTick());
		if (age < 0f) return;
		boolean ross = ross(event.getEntity());
		// Ross eyes fade in sooner, over ages 1–12, and render at 85% alpha.
		float eyes = ross ? Transformation.smooth(age, 1f, 12f) : Transformation.smooth(age, 8f, 14f);
		event.getPoseStack().method_22903();
		grow(event.getPoseStack(), age);
		try {
			humanoid(event, ross ? 0.85f * eyes : eyes, true, age, eyes);
		} finally {
			event.getPoseStack().method_22909();
		}
	}
}
