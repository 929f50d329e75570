package com.talvevik.juggernaut.client;

import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.juggernaut.JuggernautRegistry;
import com.talvevik.juggernaut.Size;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.RenderHandEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_922;

import org.joml.Quaternionf;

/**
 * Client rendering of the Juggernaut form: draws the custom body and helmet meshes over the player
 * model in the player's style, and replaces the empty first-person hands with the Juggernaut's forearms.
 */
public final class JuggernautRender {

	/**
	 * Body texture for style 0 and any unrecognised style.
	 */
	static final class_2960 BODY = Juggernaut.id("textures/juggernaut/body.png");

	/** Body texture for style 1. */
	static final class_2960 BODY_CRIMSON =
			Juggernaut.id("textures/juggernaut/body_crimson.png");

	/**
	 * Face texture for styles other than 2 and 3.
	 */
	static final class_2960 FACE = Juggernaut.id("textures/juggernaut/face.png");

	/** Plain white texture for the metal helmet plates. */
	static final class_2960 WHITE = Juggernaut.id("textures/juggernaut/white.png");

	/** Vanilla player bone names and their pivots, in model pixels. */
	static final Map<String, float[]> VANILLA = Map.of(
		"head", new float[] {0.000000f, 0.000000f, 0.000000f},
		"body", new float[] {0.000000f, 0.000000f, 0.000000f},
		"right_arm", new float[] {-5.000000f, 2.000000f, 0.000000f},
		"left_arm", new float[] {5.000000f, 2.000000f, 0.000000f},
		"right_leg", new float[] {-1.900000f, 12.000000f, 0.000000f},
		"left_leg", new float[] {1.900000f, 12.000000f, 0.000000f});

	static final float FIST = -1.700000f;

	/** The pivot the torso rotates about, in model pixels. */
	static final float[] HIP = {0.000000f, 8.000000f, 0.000000f};

	/** The player being drawn in Juggernaut form, or {@code null}; set by {@link #begin}, cleared by
	 * {@link #end}. */
	static class_1309 current;

	/**
	 * Partial tick stored by begin, read by scale and hand.
	 */
	static float partial;

	/** Colour scale for the helmet metal in style 1. */
	static final float[] CRIMSON_METAL = {1.850000f, 1.550000f, 1.500000f};

	static final class_2960 BODY_DEADPOOL = Juggernaut.id("textures/juggernaut/body_deadpool.png");

	static final class_2960 STEEL = Juggernaut.id("textures/juggernaut/steel_deadpool.png");

	static final class_2960 STEEL_COLLAR = Juggernaut.id("textures/juggernaut/steel_collar_deadpool.png");

	static final class_2960 FACE_DEADPOOL = Juggernaut.id("textures/juggernaut/face_deadpool.png");

	static final class_2960 BODY_CYTTORAK = Juggernaut.id("textures/juggernaut/body_cyttorak.png");

	static final class_2960 BODY_CYTTORAK_GLOW = Juggernaut.id("textures/juggernaut/body_cyttorak_glow.png");

	static final class_2960 FACE_CYTTORAK = Juggernaut.id("textures/juggernaut/face_cyttorak.png");

	static final class_2960 FACE_CYTTORAK_GLOW = Juggernaut.id("textures/juggernaut/face_cyttorak_glow.png");

	static final class_2960 HELMET_CYTTORAK_GLOW = Juggernaut.id("textures/juggernaut/helmet_cyttorak_glow.png");

	/** Packed light for full brightness. */
	static final int FULL_BRIGHT = 15728880;

	/** Colour scale for the helmet metal in style 3. */
	static final float[] CYTTORAK_METAL = {0.720000f, 1.270000f, 2.000000f};

	/** Whether {@link #walkLimb} also visits the pauldron and gauntlet bones. */
	static boolean gauntlets;

	private JuggernautRender() {
	}

	/** Marks the entity as drawn in Juggernaut form if it is a visible player with an active size. */
	public static void begin(final class_1309 entity, final float partialTicks) {
		// Always overwrites the mark, so a non-qualifying entity clears an earlier one.
		current = (entity instanceof class_1657 player) && Size.active(player) && !player.method_5767()
			? entity : null;
		partial = partialTicks;
	}

	/** Clears the mark set by {@link #begin}. */
	public static void end(final class_1309 entity) {
		// A different entity leaves the mark in place.
		if (current == entity) {
			current = null;
		}
	}

	/** Hides the stock player model parts while the player is in Juggernaut form. */
	public static void hideVanilla(final class_1309 entity, final class_583<?> model) {
		// This checks Juggernaut.form directly, not the begin mark.
		if (entity instanceof class_1657 player && model instanceof class_591 playerModel && Juggernaut.form(player)) {
			playerModel.method_2805(false);
		}
	}

	/** Whether this entity is the one marked between {@link #begin} and {@link #end}. */
	public static boolean drawing(final class_1309 entity) {
		// A null entity never matches.
		return current != null && current == entity;
	}

	/** Scales the pose stack for the marked entity. */
	public static void scale(final class_1309 entity, final class_4587 stack) {
		// Only the marked entity is scaled. It is always a player, so the cast below holds.
		if (current != entity || current == null) {
			return;
		}
		// For example, Size.scale 1 gives 1.5 times the normal size.
		final float factor = 1.5f * Size.scale((class_1657) entity, partial);
		stack.method_22905(factor, factor, factor);
	}

	/** The style flag of the power, rounded to an int. */
	static int style(final class_1657 player) {
		// For example, a flag of 0.6 counts as style 1.
		return Math.round(ZemoBakiAPI.flag(player, Juggernaut.POWER, "style"));
	}

	/** Whether the player uses style 1. */
	static boolean crimson(final class_1657 player) {
		return style(player) == 1;
	}

	/** The body texture for the player's style. */
	static class_2960 body(final class_1657 player) {
		final int style = style(player);
		// Any style other than 1 to 3, negatives included, uses BODY.
		return style == 1 ? BODY_CRIMSON : style == 2 ? BODY_DEADPOOL : style == 3 ? BODY_CYTTORAK : BODY;
	}

	/** ZYX euler rotation, skipped when all angles are zero. */
	static void rot(final class_4587 stack, final float rx, final float ry, final float rz) {
		// Exact-zero test: an all-zero rotation adds no quaternion to the stack. Arguments go to
		// JOML in z, y, x order.
		if (rx != 0.000000f || ry != 0.000000f || rz != 0.000000f) {
			stack.method_22907(new Quaternionf().rotationZYX(rz, ry, rx));
		}
	}

	/** Translates by a pivot given in model pixels. */
	static void at(final class_4587 stack, final float[] pivot) {
		// Pixels to blocks. For example, the right_arm pivot (-5, 2, 0) becomes (-0.3125, 0.125,
		// 0).
		stack.method_46416(pivot[0] / 16.000000f, pivot[1] / 16.000000f, pivot[2] / 16.000000f);
	}

	/** Applies the pose's root offsets, given in model pixels. */
	static void root(final class_4587 stack, final JuggernautAnim.Pose pose) {
		stack.method_46416(0.000000f, pose.rootY / 16.000000f, pose.rootZ / 16.000000f);
	}

	/** Rotates the frame about the hip by the pose's torso angles. */
	static void torso(final class_4587 stack, final JuggernautAnim.Pose pose) {
		at(stack, HIP);
		// Yaw and twist are summed into one yaw angle.
		rot(stack, pose.pitch, pose.yaw + pose.twist, pose.roll);
		// Moving to the hip, rotating and moving back makes the torso turn about the hip instead
		// of the model origin. For example, HIP y = 8 px gives a 0.5 block offset.
		stack.method_46416(-HIP[0] / 16.000000f, -HIP[1] / 16.000000f, -HIP[2] / 16.000000f);
	}

	/**
	 * Positions one two-bone chain: the upper bone at the given rotation, the lower bone bent at the
	 * joint. With a buffer the upper bone is drawn, and the lower one too if {@code drawLower}.
	 */
	static void limb(final class_4587 stack, final String upper, final String lower, final float rx, final float ry,
			final float rz, final float bend, final boolean drawLower, final class_4588 buffer,
			final int light, final int overlay) {
		final BodyModel.Bone a = BodyModel.bones.get(upper);
		final BodyModel.Bone b = BodyModel.bones.get(lower);
		at(stack, a.pivot());
		rot(stack, rx, ry, rz);
		// 0.0625 is 1/16, so from here on translations are in model pixels. That is why the offset
		// to the lower bone below uses raw pivot differences with no division.
		stack.method_22905(0.062500f, 0.062500f, 0.062500f);
		if (buffer != null) {
			BodyModel.draw(a, stack, buffer, light, overlay);
		}
		// This is the offset from the upper pivot to the lower pivot, applied inside the upper
		// bone's rotated frame, so the lower bone follows the upper one.
		stack.method_46416(b.pivot()[0] - a.pivot()[0], b.pivot()[1] - a.pivot()[1], b.pivot()[2] - a.pivot()[2]);
		rot(stack, bend, 0.000000f, 0.000000f);
		if (buffer != null && drawLower) {
			BodyModel.draw(b, stack, buffer, light, overlay);
		}
	}

	/**
	 * Moves the stack to the marked player's forearm for the given arm, at the vanilla hand scale.
	 * Returns {@code false} when no player is marked.
	 */
	public static boolean hand(final class_591<?> model, final class_1306 arm, final class_4587 stack) {
		// The pattern binds player for the pose lookup.
		if (current == null || !(current instanceof class_1657 player)) {
			return false;
		}
		BodyModel.load();
		final JuggernautAnim.Pose pose = JuggernautAnim.pose(player, model, partial);
		// Index 0 is the right side, matching the Pose arrays throughout.
		final int index = arm == class_1306.field_6183 ? 0 : 1;
		final String side = index == 0 ? "right" : "left";
		root(stack, pose);
		torso(stack, pose);
		// A null buffer only positions the stack; nothing is drawn.
		limb(stack, side + "_arm", side + "_forearm", pose.armX[index], pose.armY[index], pose.armZ[index],
				pose.elbow[index], false, null, 0, 0);
		// Scaling by 16 undoes the 1/16 from limb, returning the caller's stack to block units.
		stack.method_22905(16.000000f, 16.000000f, 16.000000f);
		// -0.10625 blocks is 1.7 model pixels along -Y.
		stack.method_46416(0.000000f, -0.106250f, 0.000000f);
		return true;
	}

	/** Callbacks for {@link #walk}: {@code bone} for each armature bone, {@code helmet} for the helmet's
	 * body part ({@code false}) and head part ({@code true}). */
	interface Visitor {

		/** Visits one armature bone under its transform. */
		default void bone(final BodyModel.Bone bone, final class_4587 stack) {
		}

		/** Visits the helmet's body or head part under its transform. */
		default void helmet(final boolean head, final class_4587 stack) {
		}
	}

	/** Uniform scale, skipped at 1. */
	static void puff(final class_4587 stack, final float puff) {
		if (puff != 1.0f) {
			stack.method_22905(puff, puff, puff);
		}
	}

	/** One two-bone chain for {@link #walk}; with {@link #gauntlets} set, the pauldron and gauntlet
	 * bones are visited too. */
	static void walkLimb(final class_4587 stack, final String upper, final String lower, final float rx,
			final float ry, final float rz, final float bend, final float puff, final Visitor visitor) {
		// Both names must resolve to bones; a missing one fails at the first pivot read. Pauldrons
		// and gauntlets, by contrast, may be absent.
		final BodyModel.Bone a = BodyModel.bones.get(upper);
		final BodyModel.Bone b = BodyModel.bones.get(lower);
		at(stack, a.pivot());
		rot(stack, rx, ry, rz);
		stack.method_22905(0.062500f, 0.062500f, 0.062500f);
		// The push keeps the upper bone's puff and its pauldron off the lower bone. The lower
		// bone's puff is left for the caller's pop to discard.
		stack.method_22903();
		puff(stack, puff);
		visitor.bone(a, stack);
		if (gauntlets && upper.endsWith("_arm")) {
			// For example, "right_arm" becomes "right_pauldron", drawn under the upper arm's
			// transform.
			final BodyModel.Bone pauldron = BodyModel.bones.get(upper.replace("_arm", "_pauldron"));
			if (pauldron != null) {
				visitor.bone(pauldron, stack);
			}
		}
		stack.method_22909();
		stack.method_46416(b.pivot()[0] - a.pivot()[0], b.pivot()[1] - a.pivot()[1], b.pivot()[2] - a.pivot()[2]);
		rot(stack, bend, 0.000000f, 0.000000f);
		puff(stack, puff);
		visitor.bone(b, stack);
		if (gauntlets && lower.endsWith("forearm")) {
			// For example, "right_forearm" becomes "right_gauntlet", drawn under the forearm's
			// transform.
			final BodyModel.Bone gauntlet = BodyModel.bones.get(lower.replace("forearm", "gauntlet"));
			if (gauntlet != null) {
				visitor.bone(gauntlet, stack);
			}
		}
	}

	/**
	 * Walks the whole figure in the given pose: legs, body, arms, then the helmet's body part and
	 * head part, calling the visitor at each.
	 */
	static void walk(final class_4587 stack, final JuggernautAnim.Pose pose, final float puff, final Visitor visitor) {
		// walk leaves the stack as it found it. Each leg and arm starts from the same frame inside
		// its own push/pop.
		stack.method_22903();
		root(stack, pose);
		for (int i = 0; i < 2; i++) {
			final String side = i == 0 ? "right" : "left";
			stack.method_22903();
			walkLimb(stack, side + "_leg", side + "_shin", pose.legX[i], 0.000000f, pose.legZ[i], pose.knee[i],
					puff, visitor);
			stack.method_22909();
		}
		// The torso rotation is applied after the legs, so legs ignore it while the body, arms and
		// helmet follow it.
		torso(stack, pose);
		final BodyModel.Bone body = BodyModel.bones.get("body");
		stack.method_22903();
		at(stack, body.pivot());
		stack.method_22905(0.062500f, 0.062500f, 0.062500f);
		puff(stack, puff);
		visitor.bone(body, stack);
		stack.method_22909();
		for (int i = 0; i < 2; i++) {
			final String side = i == 0 ? "right" : "left";
			stack.method_22903();
			walkLimb(stack, side + "_arm", side + "_forearm", pose.armX[i], pose.armY[i], pose.armZ[i],
					pose.elbow[i], puff, visitor);
			stack.method_22909();
		}
		// The helmet is scaled about its centre; the head part then turns about that centre.
		at(stack, body.pivot());
		stack.method_22905(0.062500f, 0.062500f, 0.062500f);
		// With puff 1 these translations cancel out.
		stack.method_46416(HelmetMesh.cx, HelmetMesh.cy, HelmetMesh.cz);
		puff(stack, puff);
		stack.method_46416(-HelmetMesh.cx, -HelmetMesh.cy, -HelmetMesh.cz);
		visitor.helmet(false, stack);
		stack.method_46416(HelmetMesh.cx, HelmetMesh.cy, HelmetMesh.cz);
		// Torso pitch, capped at 0.3, is taken off the head pitch. For example, torso pitch 0.5
		// subtracts 0.3, while a negative pitch is subtracted in full.
		rot(stack, pose.headPitch - Math.min(pose.pitch, 0.3f), pose.headYaw, 0.000000f);
		stack.method_46416(-HelmetMesh.cx, -HelmetMesh.cy, -HelmetMesh.cz);
		visitor.helmet(true, stack);
		stack.method_22909();
	}

	/** Loads the meshes ahead of the first frame. */
	public static void prewarm() {
		BodyModel.load();
		HelmetMesh.load();
	}

	/**
	 * Draws the full Juggernaut in the player's style: body, helmet plates, face and the style's
	 * glow layers, then the aura.
	 */
	static void render(final class_4587 stack, final class_4597 buffers, final int light, final int overlay,
			final class_591<?> model, final class_1657 player, final float partial) {
		BodyModel.load();
		HelmetMesh.load();
		final JuggernautAnim.Pose pose = JuggernautAnim.pose(player, model, partial);
		// gauntlets is shared static state. It is set before every walk here so that all bone
		// passes, glow included, visit pauldrons and gauntlets, and it is reset at the end.
		gauntlets = style(player) == 3;
		// Each texture gets its own buffer and its own full walk. Each visitor overrides only the
		// callback it draws in.
		final class_4588 body = buffers.getBuffer(class_1921.method_23578(body(player)));
		walk(stack, pose, 1.0f, new Visitor() {
			@Override
			public void bone(final BodyModel.Bone bone, final class_4587 stack) {
				BodyModel.draw(bone, stack, body, light, overlay);
			}
		});
		final boolean deadpool = style(player) == 2;
		final boolean cyttorak = style(player) == 3;
		// null for styles 0 and 2, which draw the white metal untinted.
		final float[] royalty = crimson(player) ? CRIMSON_METAL : cyttorak ? CYTTORAK_METAL : null;
		if (deadpool) {
			final class_4588 plate = buffers.getBuffer(class_1921.method_23578(STEEL));
			walk(stack, pose, 1.0f, new Visitor() {
				@Override
				public void helmet(final boolean head, final class_4587 stack) {
					final String at = head ? "head" : "body";
					for (final HelmetMesh.Part part : HelmetMesh.parts) {
						// Style 2 steel plates: every kind 0 part except buckle, collar and inner.
						if (part.bone().equals(at) && part.kind() == 0 && !part.name().equals("buckle")
								&& !part.name().equals("collar") && !part.name().equals("inner")) {
							HelmetMesh.drawSteel(part, stack, plate, light, overlay);
						}
					}
				}
			});
		}
		final class_4588 metal = buffers.getBuffer(class_1921.method_23578(WHITE));
		walk(stack, pose, 1.0f, new Visitor() {
			@Override
			public void helmet(final boolean head, final class_4587 stack) {
				final String at = head ? "head" : "body";
				for (final HelmetMesh.Part part : HelmetMesh.parts) {
					// buckle is never drawn here. For style 2 only inner is drawn in white,
					// because collar and buckle take the collar texture below. Style 3 leaves out
					// inner.
					if (part.bone().equals(at) && part.kind() == 0 && !part.name().equals("buckle")
							&& !(deadpool && part.name().equals("collar")) && (!deadpool || part.name()
									.equals("inner")) && !(cyttorak && part.name().equals("inner"))) {
						// inner is never tinted, even when a tint is set.
						if (royalty != null && !part.name().equals("inner")) {
							HelmetMesh.drawScaled(part, stack, metal, royalty, light, overlay);
						} else {
							HelmetMesh.draw(part, stack, metal, light, overlay);
						}
					}
				}
			}
		});
		if (deadpool) {
			final class_4588 gorget = buffers.getBuffer(class_1921.method_23578(STEEL_COLLAR));
			walk(stack, pose, 1.0f, new Visitor() {
				@Override
				public void helmet(final boolean head, final class_4587 stack) {
					if (head) {
						return;
					}
					for (final HelmetMesh.Part part : HelmetMesh.parts) {
						// collar and buckle are matched by name whatever their bone, and drawn
						// only on the body pass.
						if (part.name().equals("collar") || part.name().equals("buckle")) {
							HelmetMesh.drawSteel(part, stack, gorget, light, overlay);
						}
					}
				}
			});
		}
		if (cyttorak) {
			// Glow layers use FULL_BRIGHT instead of the world light.
			final class_4588 lines = buffers.getBuffer(class_1921.method_23026(BODY_CYTTORAK_GLOW));
			walk(stack, pose, 1.0f, new Visitor() {
				@Override
				public void bone(final BodyModel.Bone bone, final class_4587 stack) {
					BodyModel.draw(bone, stack, lines, FULL_BRIGHT, overlay);
				}
			});
		}
		final class_4588 face = buffers.getBuffer(
				class_1921.method_23578(deadpool ? FACE_DEADPOOL : cyttorak ? FACE_CYTTORAK : FACE));
		walk(stack, pose, 1.0f, new Visitor() {
			@Override
			public void helmet(final boolean head, final class_4587 stack) {
				if (!head) {
					return;
				}
				for (final HelmetMesh.Part part : HelmetMesh.parts) {
					// kind 1 parts take the face texture, kind 0 parts the plate textures.
					if (part.bone().equals("head") && part.kind() == 1) {
						HelmetMesh.draw(part, stack, face, light, overlay);
					}
				}
			}
		});
		if (cyttorak) {
			final class_4588 eyes = buffers.getBuffer(class_1921.method_23026(FACE_CYTTORAK_GLOW));
			walk(stack, pose, 1.0f, new Visitor() {
				@Override
				public void helmet(final boolean head, final class_4587 stack) {
					if (!head) {
						return;
					}
					for (final HelmetMesh.Part part : HelmetMesh.parts) {
						if (part.bone().equals("head") && part.kind() == 1) {
							HelmetMesh.draw(part, stack, eyes, FULL_BRIGHT, overlay);
						}
					}
				}
			});
			final class_4588 seams = buffers.getBuffer(class_1921.method_23026(HELMET_CYTTORAK_GLOW));
			walk(stack, pose, 1.0f, new Visitor() {
				@Override
				public void helmet(final boolean head, final class_4587 stack) {
					if (!head) {
						return;
					}
					for (final HelmetMesh.Part part : HelmetMesh.parts) {
						if (part.name().equals("dome")) {
							HelmetMesh.drawSphereGlow(part, stack, seams, FULL_BRIGHT, overlay);
						}
					}
				}
			});
		}
		// The aura is drawn after every layer.
		JuggernautAura.render(stack, buffers, pose, player, partial, light, overlay);
		// Reset so later walks outside render do not inherit the flag.
		gauntlets = false;
	}

	/**
	 * Draws the first-person forearms (and gauntlets in style 3). The arm pose is blended toward a
	 * raised guard pose by {@code guard}, with the torso motion damped.
	 */
	static void bodyArms(final class_4587 stack, final class_4588 out, final int light,
			final class_1657 player, final float partial, final float guard) {
		final JuggernautAnim.Pose pose = JuggernautAnim.pose(player, null, partial);
		// First-person arms drop the torso pitch, twist and root motion, and keep 40% of yaw and
		// roll, so they stay steady in front of the camera.
		pose.pitch = 0.000000f;
		pose.twist = 0.000000f;
		pose.yaw *= 0.4f;
		pose.roll *= 0.4f;
		pose.rootY = 0.000000f;
		pose.rootZ = 0.000000f;
		for (int i = 0; i < 2; i++) {
			// armX is clamped to no lower than -2.2 before blending.
			pose.armX[i] = Math.max(pose.armX[i], -2.2f);
			// guard 0 keeps the animated pose and guard 1 takes the guard target. For example,
			// armX 0 at guard 1 gives -0.5.
			pose.armX[i] = class_3532.method_16439(guard, pose.armX[i], -0.5f + 0.5f * pose.armX[i]);
			// The target is -0.12 on the right and +0.12 on the left.
			pose.armZ[i] = class_3532.method_16439(guard, pose.armZ[i], (i == 0 ? 1 : -1) * -0.12f);
			pose.armY[i] = class_3532.method_16439(guard, pose.armY[i], 0.000000f);
			// For example, elbow 0 at guard 1 gives -1.05.
			pose.elbow[i] = class_3532.method_16439(guard, pose.elbow[i], -1.05f + 0.30f * pose.elbow[i]);
		}
		final float scale = 1.5f * Size.scale(player, partial);
		stack.method_22903();
		// FP_LIFT is negative, so this raises the arms. For example, scale 1.5 gives -2.6265 + 0.3
		// = -2.3265.
		stack.method_46416(0.000000f, -scale * 1.751f - FP_LIFT, FP_BACK);
		stack.method_22905(scale, scale, scale);
		// Flip into model orientation, then drop to the model origin.
		stack.method_22905(-1.000000f, -1.000000f, 1.000000f);
		stack.method_46416(0.000000f, -1.501f, 0.000000f);
		root(stack, pose);
		torso(stack, pose);
		final BodyModel.Bone forearmR = BodyModel.bones.get("right_forearm");
		final BodyModel.Bone forearmL = BodyModel.bones.get("left_forearm");
		final Visitor visitor = new Visitor() {
			@Override
			public void bone(final BodyModel.Bone bone, final class_4587 stack) {
				// Upper arms and pauldrons are visited but not drawn; only forearms and gauntlets
				// appear.
				if (bone == forearmR || bone == forearmL || bone.name().endsWith("gauntlet")) {
					BodyModel.draw(bone, stack, out, light, class_4608.field_21444);
				}
			}
		};
		// Set just for these walks and reset below, like in render.
		gauntlets = style(player) == 3;
		for (int i = 0; i < 2; i++) {
			final String side = i == 0 ? "right" : "left";
			stack.method_22903();
			walkLimb(stack, side + "_arm", side + "_forearm", pose.armX[i], pose.armY[i], pose.armZ[i],
					pose.elbow[i], 1.0f, visitor);
			stack.method_22909();
		}
		gauntlets = false;
		stack.method_22909();
	}

	/** Replaces the empty first-person hands of a Juggernaut player with its forearms. */
	@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
	public static final class FirstPerson {

		@SubscribeEvent
		public static void hands(final RenderHandEvent event) {
			final class_746 player = class_310.method_1551().field_1724;
			// The Juggernaut arms replace the hands only when both hands are empty; otherwise the
			// normal hands are drawn.
			if (player == null || !Juggernaut.form(player) || !player.method_6047().method_7960()
					|| !player.method_6079().method_7960()) {
				return;
			}
			// Both hand events are cancelled, but the arms are drawn only on the main hand event,
			// so once per frame.
			event.setCanceled(true);
			if (event.getHand() != class_1268.field_5808) {
				return;
			}
			BodyModel.load();
			final float partial = event.getPartialTick();
			final JuggernautCombatClient.Attack closeAttack =
					JuggernautCombatClient.attack(player, partial);
			final class_4588 body = event.getMultiBufferSource().getBuffer(
					class_1921.method_23578(JuggernautRender.body(player)));
			// The guard eases toward 0 while an attack or ability animation runs, and back toward 1 otherwise.
			final boolean blow = closeAttack != null
					|| JuggernautAbilityAnim.firstPerson(player, true, partial) != null
					|| JuggernautAbilityAnim.firstPerson(player, false, partial) != null;
			final long now = System.nanoTime();
			// Seconds since the last frame, capped at 0.1. On the first frame lastFrame is 0, so
			// the cap applies.
			final float dt = Math.min(0.1f, (now - lastFrame) / 1.0e9f);
			lastFrame = now;
			// Eases 9 per second toward the target. For example, dt 0.016 closes 14.4% of the gap,
			// and the cap at 1 prevents overshoot.
			guard += ((blow ? 0.0f : 1.0f) - guard) * Math.min(1.0f, dt * 9.0f);
			bodyArms(event.getPoseStack(), body, event.getPackedLight(), player, partial, guard);
		}
	}

	/** Guard blend of the first-person arms, eased each rendered frame: 1 guarding, 0 attacking. */
	static float guard = 1.0f;

	/**
	 * System.nanoTime of the previous first-person frame; 0 before the first.
	 */
	static long lastFrame;

	/** Vertical offset of the first-person arms. */
	static final float FP_LIFT = -0.3f;

	/** Depth offset of the first-person arms. */
	static final float FP_BACK = -0.7f;

	static final float EYE = -4.000000f;

	static final class Layer extends class_3887<class_742, class_591<class_742>> {

		Layer(final class_3883<class_742, class_591<class_742>> parent) {
			super(parent);
		}

		@Override
		public void method_4199(final class_4587 stack, final class_4597 buffers, final int light,
				final class_742 player, final float walk, final float swing, final float partial,
				final float bob, final float yaw, final float pitch) {
			// Invisible players and players out of form get no layer.
			if (player.method_5767() || !Juggernaut.form(player)) {
				return;
			}
			JuggernautRender.render(stack, buffers, light, class_922.method_23622(player, 0.000000f),
					method_17165(), player, partial);
		}
	}

	/** Registers the entity renderers and adds the Juggernaut layer to the player renderers. */
	@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static final class Setup {

		@SuppressWarnings({"unchecked", "rawtypes"})
		@SubscribeEvent
		public static void renderers(final EntityRenderersEvent.RegisterRenderers renderers) {
			renderers.registerEntityRenderer((class_1299) JuggernautRegistry.SLAB.get(),
					JuggernautWorldRender.SlabRenderer::new);
			renderers.registerEntityRenderer((class_1299) JuggernautRegistry.RITUAL.get(), GemRitualRenderer::new);
			prewarm();
		}

		@SuppressWarnings("unchecked")
		@SubscribeEvent
		public static void addLayers(final EntityRenderersEvent.AddLayers layers) {
			// The skin set is cast to String names.
			for (String skin : (Set<String>) (Set<?>) layers.getSkins()) {
				// Only player renderers receive the layer.
				if (layers.getSkin(skin) instanceof class_1007 renderer) {
					renderer.method_4046(new Layer(renderer));
				}
			}
		}
	}
}
