package com.talvevik.abom.client;

import com.talvevik.FastVertex;
import com.talvevik.LateFx;
import com.talvevik.abom.AbomOrigin;
import com.talvevik.abom.GammaProjector;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.RegisterClientReloadListenersEvent;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4013;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5599;
import net.minecraft.class_5617;
import net.minecraft.class_756;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_824;
import net.minecraft.class_897;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the gamma projector entity from its OBJ model. The model is indexed
 * by the object group ("o") each face belongs to, so parts can be coloured,
 * lit and posed separately. The animation follows the entity's attack age.
 */
public final class GammaProjectorRenderer extends class_897<GammaProjector> {
	/**
	 * Texture and model ids share the "talvevik" namespace; the model is read lazily in groups(),
	 * not here.
	 */
	static final class_2960 TEXTURE =
			new class_2960("talvevik", "textures/entity/gamma_projector.png");
	static final class_2960 MODEL =
			new class_2960("talvevik", "models/entity/gamma_projector.obj");

	public GammaProjectorRenderer(class_5617.class_5618 context) {
		super(context);
		field_4673 = 1.1f;
	}

	@Override
	public class_2960 method_3931(GammaProjector entity) {
		return TEXTURE;
	}

	/** Group name -> interleaved vertices [x y z u v nx ny nz]. */
	static Map<String, float[]> groups;

	/**
	 * Parses the OBJ once and caches it until the reload listener clears it. Any exception
	 * (missing resource, a face without vt or vn, a negative index, an "o" with no name) caches an
	 * empty map instead, so nothing draws until the next resource reload.
	 */
	static Map<String, float[]> groups() {
		if (groups != null) return groups;
		List<float[]> pos = new ArrayList<>();
		List<float[]> uv = new ArrayList<>();
		List<float[]> nor = new ArrayList<>();
		Map<String, List<Float>> out = new HashMap<>();
		List<Float> cur = null;
		try (InputStream in = class_310.method_1551().method_1478()
				.getResourceOrThrow(MODEL).method_14482();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// A blank line splits to a single empty token and falls through to the default
				// case, as do comments and unknown keywords.
				String[] p = line.trim().split("\\s+");
				switch (p[0]) {
					case "v" -> pos.add(new float[]{
							Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])});
					case "vt" -> uv.add(new float[]{
							Float.parseFloat(p[1]), 1f - Float.parseFloat(p[2])});
					case "vn" -> nor.add(new float[]{
							Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])});
					// Repeating a group name appends to the existing list rather than replacing
					// it.
					case "o" -> cur = out.computeIfAbsent(p[1], k -> new ArrayList<>());
					case "f" -> {
						// Faces that come before any "o" line go into "frame".
						if (cur == null) cur = out.computeIfAbsent("frame", k -> new ArrayList<>());
						// each triangle is emitted as a quad with its last corner repeated
						for (int corner : new int[]{1, 2, 3, 3}) {
							// Each corner must be a full v/vt/vn triple with 1-based indices.
							// Corners past the third are ignored, so an OBJ quad loses its second
							// triangle.
							String[] ref = p[corner].split("/");
							float[] v = pos.get(Integer.parseInt(ref[0]) - 1);
							float[] t = uv.get(Integer.parseInt(ref[1]) - 1);
							float[] n = nor.get(Integer.parseInt(ref[2]) - 1);
							float[] vertex = {v[0], v[1], v[2], t[0], t[1], n[0], n[1], n[2]};
							for (float f : vertex) cur.add(f);
						}
					}
					default -> {
					}
				}
			}
		} catch (Exception e) {
			// The empty map is cached too, so a failing model is not re-read every frame.
			return groups = new HashMap<>();
		}
		Map<String, float[]> packed = new HashMap<>();
		out.forEach((name, floats) -> {
			float[] array = new float[floats.size()];
			for (int i = 0; i < array.length; i++) array[i] = floats.get(i);
			packed.put(name, array);
		});
		return groups = packed;
	}

	/** Draws one model group with the given colour and packed light. */
	static void draw(class_4587.class_4665 pose, class_4588 buffer, String group,
			float r, float g, float b, float a, int packedLight) {
		float[] verts = groups().get(group);
		if (verts == null) return;
		Matrix4f matrix = pose.method_23761();
		Matrix3f normal = pose.method_23762();
		// The stride is 8 floats per vertex. Any trailing partial vertex is skipped by the i + 7
		// bound.
		for (int i = 0; i + 7 < verts.length; i += 8) {
			FastVertex.put(buffer, matrix, normal,
					verts[i], verts[i + 1], verts[i + 2], r, g, b, a,
					verts[i + 3], verts[i + 4],
					class_4608.field_21444, packedLight,
					verts[i + 5], verts[i + 6], verts[i + 7]);
		}
	}

	/**
	 * Smoothstep: clamps to 0..1, then eases. For example, smooth(16, 2, 30) gives t = 0.5 and
	 * returns 0.5. from must differ from to.
	 */
	static float smooth(float value, float from, float to) {
		float t = class_3532.method_15363((value - from) / (to - from), 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}

	/** Needle rotation (degrees) about the dial normal. */
	public static float needle(GammaProjector projector, float partialTick) {
		float time = projector.field_6012 + partialTick;
		if (projector.broken()) return -118.0F + class_3532.method_15374(time * 0.3f) * 2.0F;
		if (!projector.running() && projector.subject() < 0) return 225.0F;
		float age = projector.age(partialTick);
		// Eases from 225 to 45 degrees between ages 2 and 30.
		if (age < 30.0F) return 225.0F - 180.0F * smooth(age, 2.0F, 30.0F);          // spin up
		// Eases from 45 to -45 degrees by age 56, with a 3-degree wobble on top.
		if (age < 60.0F) return 45.0F - 90.0F * smooth(age, 30.0F, 56.0F)
				+ class_3532.method_15374(time * 4.7f) * 3.0F;                       // exposure
		// While firing, it jitters between -49 and -56 degrees.
		return -49.0F - class_3532.method_15379(class_3532.method_15374(time * 6.1f)) * 7.0F; // firing
	}

	/** Dish charge 0..1: low at rest, rising before the beam, full while firing. */
	public static float charge(GammaProjector projector, float partialTick) {
		if (projector.broken()) return 0.0f;
		if (!projector.running()) return 0.08f;
		float age = projector.age(partialTick);
		if (age < 34.0F) return 0.1f;
		// Ramps from 0.1 at age 34 to 1.0 at age 60, matching the start of firing().
		if (age < 60.0F) return 0.1f + 0.9f * smooth(age, 34.0F, 60.0F);
		if (age < 112.0F) return 1.0f;
		return 0.0f;
	}

	public static boolean firing(GammaProjector projector, float partialTick) {
		if (!projector.running() && !(projector.broken() && projector.subject() >= 0)) return false;
		float age = projector.age(partialTick);
		// Can be true only while running with age in [60, 112). This is the same window as the
		// full charge and as the open ramp in beam().
		return age >= 60.0F && age < 112.0F && projector.running();
	}

	@Override
	public void method_3936(GammaProjector projector, float entityYaw, float partialTick,
			class_4587 poseStack, class_4597 buffers, int packedLight) {
		// Balanced by the pop just before super, which then sees the stack as it came in.
		poseStack.method_22903();
		// Turns the model to face the entity's yaw. glow() and beam() inherit this rotation.
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(-projector.method_36454()));
		float time = projector.field_6012 + partialTick;
		class_4587.class_4665 pose = poseStack.method_23760();
		class_4588 solid = buffers.getBuffer(class_1921.method_23578(TEXTURE));

		// A broken unit is drawn darker.
		float tone = projector.broken() ? 0.55f : 1.0f;
		draw(pose, solid, "frame", tone, tone, tone, 1.0f, packedLight);
		float charge = projector.broken() ? 0.0f : charge(projector, partialTick);
		// The dish brightens with the charge and goes fullbright past half charge.
		draw(pose, solid, "dish", projector.broken() ? 0.5f : 0.9f + 0.1f * charge,
				projector.broken() ? 0.5f : 0.95f + 0.05f * charge,
				projector.broken() ? 0.5f : 0.9f, 1.0f,
				charge > 0.5f ? 0xF000F0 : Math.max(packedLight, class_765.method_23687(10, 12)));
		draw(pose, solid, "emitter", tone, tone, tone, 1.0f, packedLight);
		draw(pose, solid, "hose", 1.0f, 1.0f, 1.0f, 1.0f, packedLight);
		draw(pose, solid, "plate", 1.0f, 1.0f, 1.0f, 1.0f, packedLight);
		boolean powered = projector.running();
		draw(pose, solid, "dial", 1.0f, 1.0f, 1.0f, 1.0f, powered ? 0xF000F0 : packedLight);
		// The core glow pulses with the charge; it is dark once broken.
		float pulse = charge(projector, partialTick);
		float breathe = 0.75f + 0.25f * class_3532.method_15374(time * 2.3f)
				* class_3532.method_15374(time * 0.7f);
		float lamp = projector.broken() ? 0.0f
				: class_3532.method_15363(0.15f + 0.85f * pulse * breathe, 0.0f, 1.0f);
		draw(pose, solid, "glow", 0.25f + 0.35f * lamp, 0.45f + 0.55f * lamp,
				0.2f + 0.2f * lamp, 1.0f, 0xF000F0);
		// The plate glow is faint at rest, brighter while running, darker once broken.
		float panel = powered ? 0.4f + 0.6f * pulse
				* (0.7f + 0.3f * class_3532.method_15374(time * 0.9f))
				: (projector.broken() ? 0.05f : 0.2f);
		draw(pose, solid, "plate_glow", 0.2f + 0.3f * panel, 0.4f + 0.6f * panel,
				0.15f + 0.15f * panel, 1.0f, 0xF000F0);
		// The alarm blinks red from age 30 until 122 while running.
		float age = powered ? projector.age(partialTick) : 0.0f;
		boolean danger = powered && age >= 30.0F && age < 122.0F
				&& (int) (time / 4.0F) % 2 == 0;
		draw(pose, solid, "alarm", danger ? 1.0f : 0.3f, danger ? 0.2f : 0.08f,
				danger ? 0.12f : 0.06f, 1.0f, danger ? 0xF000F0 : packedLight);

		poseStack.method_22903();
		// Translate, rotate, translate back: the needle turns about DIAL along DIAL_N rather than
		// about the model origin. The -90 aligns needle() angles with the modelled needle.
		poseStack.method_46416(DIAL.x, DIAL.y, DIAL.z);
		poseStack.method_22907(class_7833.method_46356(DIAL_N)
				.rotationDegrees(needle(projector, partialTick) - 90.0f));
		poseStack.method_46416(-DIAL.x, -DIAL.y, -DIAL.z);
		draw(poseStack.method_23760(), solid, "needle", 0.9f, 0.1f, 0.08f, 1.0f,
				powered ? 0xF000F0 : packedLight);
		poseStack.method_22909();

		// Glow and beam are deferred through LateFx when possible, otherwise drawn now.
		if (charge > 0.15f && !projector.broken()) {
			// If later() returns false the glow is drawn immediately with this call's buffers. The
			// deferred lambda instead draws into the client's main buffer source.
			if (!LateFx.later(poseStack, later -> glow(later, class_310.method_1551().method_22940()
					.method_23000(), TIP, 0.35f + 0.9f * charge, charge))) {
				glow(poseStack, buffers, TIP, 0.35f + 0.9f * charge, charge);
			}
		}
		if (firing(projector, partialTick)) {
			if (!LateFx.later(poseStack, later -> beam(later, class_310.method_1551().method_22940()
					.method_23000(), projector, partialTick))) {
				beam(poseStack, buffers, projector, partialTick);
			}
		}

		poseStack.method_22909();
		super.method_3936(projector, entityYaw, partialTick, poseStack, buffers, packedLight);
	}

	/** A camera-facing additive disc centred on the given point. */
	static void glow(class_4587 poseStack, class_4597 buffers,
			Vector3f origin, float radius, float alpha) {
		// Each of the 16 segments is sent as a quad with the centre repeated, which forms one
		// 22.5-degree triangle.
		class_4588 buffer = buffers.getBuffer(class_1921.method_23593());
		class_4184 camera = class_310.method_1551().field_1773.method_19418();
		poseStack.method_22903();
		poseStack.method_46416(origin.x, origin.y, origin.z);
		// Undo any rotation the stack carries beyond the view, such as the entity yaw.
		poseStack.method_22907(new Quaternionf(camera.method_23767()).mul(new Quaternionf()
				.setFromNormalized(poseStack.method_23760().method_23762())).conjugate());
		// Applying the camera rotation after the translation keeps the disc facing the viewer.
		poseStack.method_22907(camera.method_23767());
		Matrix4f matrix = poseStack.method_23760().method_23761();
		float r = 0.3f, g = 1.0f, b = 0.2f;
		int rings = 16;
		for (int i = 0; i < rings; i++) {
			float a0 = 6.2831855f * i / rings;
			float a1 = 6.2831855f * (i + 1) / rings;
			// bright centre fading to a transparent rim
			buffer.method_22918(matrix, 0.0f, 0.0f, 0.0f)
					.method_22915(0.75f, 1.0f, 0.5f, 0.9f * alpha).method_1344();
			buffer.method_22918(matrix, class_3532.method_15362(a0) * radius,
					class_3532.method_15374(a0) * radius, 0.0f)
					.method_22915(r, g, b, 0.0f).method_1344();
			buffer.method_22918(matrix, class_3532.method_15362(a1) * radius,
					class_3532.method_15374(a1) * radius, 0.0f)
					.method_22915(r, g, b, 0.0f).method_1344();
			buffer.method_22918(matrix, 0.0f, 0.0f, 0.0f)
					.method_22915(0.75f, 1.0f, 0.5f, 0.9f * alpha).method_1344();
		}
		poseStack.method_22909();
	}

	/** The beam from the emitter tip to a fixed end point, with glows at both ends and the ground. */
	static void beam(class_4587 poseStack, class_4597 buffers,
			GammaProjector projector, float partialTick) {
		float age = projector.age(partialTick);
		float time = projector.field_6012 + partialTick;
		// open is 0 before age 60 and from age 112. It opens over 60..63 and closes over 109..112.
		float open = smooth(age, 60.0F, 63.0F) * (1.0F - smooth(age, 109.0F, 112.0F));
		if (open <= 0.0f) return;
		// The beam starts slightly past the tip along the emitter axis.
		Vector3f start = new Vector3f(TIP).add(new Vector3f(AXIS).mul(0.1f));
		Vector3f end = new Vector3f(0.0f, 1.3f, 3.4f);
		Vector3f view = new Vector3f(end).sub(start);
		float span = view.length();
		view.normalize();
		// Crossing with the X axis works because the beam has no X component. A view along X would
		// make p1 zero and the normalised result NaN.
		Vector3f p1 = new Vector3f(view).cross(1.0f, 0.0f, 0.0f).normalize();
		Vector3f p2 = new Vector3f(view).cross(p1).normalize();
		class_4588 buffer = buffers.getBuffer(class_1921.method_23593());
		Matrix4f matrix = poseStack.method_23760().method_23761();
		// Flicker from two unrelated rates.
		float breathing = 0.85f + 0.15f * class_3532.method_15374(time * 3.7f)
				+ 0.08f * class_3532.method_15374(time * 11.3f);
		for (int shell = 0; shell < 3; shell++) {
			// Three shells: wide and faint outside, narrow, bright and whiter in the core.
			float radius = (shell == 0 ? 1.05f : shell == 1 ? 0.5f : 0.2f) * open * breathing;
			float ga = shell == 0 ? 0.5f : shell == 1 ? 0.75f : 1.0f;
			float r = shell == 2 ? 0.9f : 0.35f, g = 1.0f, b = shell == 2 ? 0.8f : 0.25f;
			// Six planes rotated about the beam axis over half a turn, each a strip
			// of quads fading from the axis out to both edges.
			int slices = 6;
			int steps = 8;
			for (int s = 0; s < slices; s++) {
				// Each plane extends to both sides of the axis, so 6 planes over half a turn cover
				// the full circle at 30-degree spacing.
				float theta = 3.1415927f * s / slices;
				Vector3f normal = new Vector3f(p1).mul(class_3532.method_15362(theta))
						.add(new Vector3f(p2).mul(class_3532.method_15374(theta)));
				for (int k = 0; k < steps; k++) {
					float t0 = k / (float) steps, t1 = (k + 1) / (float) steps;
					// width ripples along the length and widens toward the end
					float swell0 = 1.0f + 0.12f * class_3532.method_15374(time * 2.1f + t0 * 9.0f);
					float swell1 = 1.0f + 0.12f * class_3532.method_15374(time * 2.1f + t1 * 9.0f);
					Vector3f c0 = new Vector3f(view).mul(span * t0).add(start);
					Vector3f c1 = new Vector3f(view).mul(span * t1).add(start);
					// Half-width grows from 0.7 x radius at the start to 1.0 x radius at the end.
					float h0 = radius * swell0 * (0.7f + 0.3f * t0), h1 = radius * swell1 * (0.7f + 0.3f * t1);
					// Two quads per step: axis to +h, then axis to -h. Alpha is ga on the axis and
					// 0 at the edges.
					vtx(buffer, matrix, c0, normal, 0.0f, r, g, b, ga);
					vtx(buffer, matrix, c1, normal, 0.0f, r, g, b, ga);
					vtx(buffer, matrix, c1, normal, h1, r, g, b, 0.0f);
					vtx(buffer, matrix, c0, normal, h0, r, g, b, 0.0f);
					vtx(buffer, matrix, c0, normal, -h0, r, g, b, 0.0f);
					vtx(buffer, matrix, c1, normal, -h1, r, g, b, 0.0f);
					vtx(buffer, matrix, c1, normal, 0.0f, r, g, b, ga);
					vtx(buffer, matrix, c0, normal, 0.0f, r, g, b, ga);
				}
			}
		}
		glow(poseStack, buffers, end, 2.4f * open * breathing, 1.0f);
		glow(poseStack, buffers, start, 1.3f * open * breathing, 1.0f);
		// impact splash on the ground below the end point
		glow(poseStack, buffers, new Vector3f(end.x, 0.12f, end.z), 1.2f * open, 0.6f);
	}

	/** One additive-beam vertex moved {@code offset} units along {@code out}. */
	static void vtx(class_4588 consumer, Matrix4f matrix, Vector3f local,
			Vector3f out, float offset, float r, float g, float b, float a) {
		consumer.method_22918(matrix, local.x + out.x * offset,
				local.y + out.y * offset, local.z + out.z * offset)
				.method_22915(r, g, b, a).method_1344();
	}

	/** World point of a model-local feature, rotated by the entity's yaw from its interpolated position. */
	public static class_243 world(GammaProjector projector, Vector3f local, float partialTick) {
		// Degrees to radians.
		float yaw = projector.method_36454() * 0.017453292f;
		double cos = Math.cos(yaw), sin = Math.sin(yaw);
		// Rotates the local x/z by yaw. The result is added to the position lerped by partialTick
		// from field_6014/field_6036/field_5969 to the current coordinates.
		double dx = local.x * cos - local.z * sin;
		double dz = local.x * sin + local.z * cos;
		return new class_243(
				class_3532.method_16436(partialTick, projector.field_6014, projector.method_23317()) + dx,
				class_3532.method_16436(partialTick, projector.field_6036, projector.method_23318()) + local.y,
				class_3532.method_16436(partialTick, projector.field_5969, projector.method_23321()) + dz);
	}

	/** Dial origin in model space. */
	public static final Vector3f DIAL = new Vector3f(1.370f, 1.1544f, 0.9554f);
	/** Dial normal in the same space — the axis the needle turns about. */
	public static final Vector3f DIAL_N = new Vector3f(0.0f, 0.5736f, 0.8192f);
	/** Emitter tip in the same space. */
	public static final Vector3f TIP = new Vector3f(0.0f, 2.0610f, 1.703f);
	/** Emitter axis in the same space. */
	public static final Vector3f AXIS = new Vector3f(0.0f, -0.5118f, 0.8591f);

	/** Item rendering: a scaled-down projector with its lamps lit. */
	public static final IClientItemExtensions ITEM_EXTENSIONS = new IClientItemExtensions() {
		class_756 renderer;

		@Override
		public class_756 getCustomRenderer() {
			// Created on first request, then reused.
			if (renderer == null) {
				class_310 minecraft = class_310.method_1551();
				renderer = new ItemRenderer(minecraft.method_31975(), minecraft.method_31974());
			}
			return renderer;
		}
	};

	static final class ItemRenderer extends class_756 {
		ItemRenderer(class_824 dispatcher, class_5599 entityModels) {
			super(dispatcher, entityModels);
		}

		@Override
		public void method_3166(class_1799 stack, class_811 transform,
				class_4587 poseStack, class_4597 buffers, int light, int overlay) {
			poseStack.method_22903();
			// Places the model in the item cell, shrinks it to 0.26, then shifts it -1.2 model
			// units, about 0.31 blocks.
			poseStack.method_22904(0.5, 0.02, 0.5);
			poseStack.method_22905(0.26f, 0.26f, 0.26f);
			poseStack.method_22904(0.0, 0.0, -1.2);
			// fullbright in this display context, otherwise the given light
			int packedLight = transform == class_811.field_4317 ? 0xF000F0 : light;
			class_4588 solid = buffers.getBuffer(
					class_1921.method_23578(TEXTURE));
			for (String part : new String[]{"frame", "dish", "emitter", "hose", "plate", "dial"}) {
				draw(poseStack.method_23760(), solid, part, 1.0f, 1.0f, 1.0f, 1.0f, packedLight);
			}
			// The glow lamps are always lit; the alarm stays in its idle colour.
			draw(poseStack.method_23760(), solid, "glow", 0.5f, 1.0f, 0.4f, 1.0f, 0xF000F0);
			draw(poseStack.method_23760(), solid, "plate_glow", 0.4f, 0.9f, 0.3f, 1.0f, 0xF000F0);
			draw(poseStack.method_23760(), solid, "alarm", 0.3f, 0.08f, 0.06f, 1.0f, packedLight);
			poseStack.method_22909();
		}
	}

	@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static final class Setup {
		@SubscribeEvent
		public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
			event.registerEntityRenderer(AbomOrigin.PROJECTOR.get(),
					GammaProjectorRenderer::new);
		}

		/** Drops the cached model so it is reloaded with the resources. */
		@SubscribeEvent
		public static void reload(RegisterClientReloadListenersEvent event) {
			// Clearing the cache makes the next groups() call re-parse the model from the reloaded
			// resources.
			event.registerReloadListener((class_4013) manager -> GammaProjectorRenderer.groups = null);
		}
	}
}
