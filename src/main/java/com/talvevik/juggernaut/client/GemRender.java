/*
 * Builds a faceted round-cut gem as a list of triangles once, when the class loads. Each time the
 * gem item is rendered, the item renderer calls draw. draw sorts those triangles by view depth,
 * colours each one from its view-space normal, a sparkle term, a specular highlight and a slow
 * pulse, and then writes them out. After the gem it adds three glow rings. The triangle list, the
 * sort arrays and the scratch vectors are static, so every draw call reuses them.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.FastVertex;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5599;
import net.minecraft.class_756;
import net.minecraft.class_811;
import net.minecraft.class_824;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the gem item as a procedurally built, flat-shaded round brilliant,
 * sorted back to front and surrounded by a faint glow ring.
 */
public final class GemRender {
	/** Plain white texture, so the vertex colour passes through. */
	static final class_2960 WHITE = new class_2960("talvevik", "textures/juggernaut/white.png");

	// Facet kinds.
	static final int TABLE = 0;
	/**
	 * Each Tri stores its kind, but draw only checks for TABLE and GIRDLE; the other kinds colour
	 * the same way.
	 */
	static final int STAR = 1;
	static final int KITE = 2;
	static final int UPPER = 3;
	static final int GIRDLE = 4;
	static final int LOWER = 5;
	static final int PAVILION = 6;

	/**
	 * Filled only by face calls in the static block: 112 triangles in all, covering 81 facet
	 * numbers (0 to 80).
	 */
	static final List<Tri> TRIS = new ArrayList<>();
	/**
	 * DEPTH and ORDER start empty, so the first draw allocates them at TRIS.size(); after that
	 * they are reused.
	 */
	static float[] DEPTH;
	static int[] ORDER;
	/**
	 * SCRATCH and NORMAL are reused by every draw call, so draw keeps no per-call vectors of its
	 * own.
	 */
	static final Vector3f SCRATCH;
	static final Vector3f NORMAL;
	/**
	 * Compared against normals after the normal matrix, so the highlight direction stays fixed
	 * relative to the view, not the item.
	 */
	static final Vector3f LIGHT;
	public static final IClientItemExtensions ITEM_EXTENSIONS;

	static {
		// Table, star and pavilion rings use eight steps of this angle. The girdle uses sixteen
		// half-steps, so even girdle points line up with table and pavilion points and odd ones
		// line up with star points.
		float step = 0.7853982F;
		float halfStep = step / 2.0F;
		// Heights fall from table to culet. With girdle radius 1.0, the scale passed to draw is
		// the girdle radius on screen.
		float tableY = 0.34F;
		float starY = 0.2F;
		float girdleTopY = 0.045F;
		float girdleBottomY = -0.045F;
		float pavilionY = -0.46F;
		float culetY = -0.88F;
		float[][] tableRing = new float[8][];
		float[][] starRing = new float[8][];
		float[][] pavilionRing = new float[8][];
		float[][] girdleTop = new float[16][];
		float[][] girdleBottom = new float[16][];
		for (int i = 0; i < 8; i++) {
			tableRing[i] = ring(0.54F, tableY, i * step);
			// Offset by half a step, so each star point sits between two table points.
			starRing[i] = ring(0.79F, starY, i * step + halfStep);
			pavilionRing[i] = ring(0.44F, pavilionY, i * step);
		}
		for (int i = 0; i < 16; i++) {
			girdleTop[i] = ring(1.0F, girdleTopY, i * halfStep);
			girdleBottom[i] = ring(1.0F, girdleBottomY, i * halfStep);
		}
		float[] tableCenter = {0.0F, tableY, 0.0F};
		float[] culet = {0.0F, culetY, 0.0F};
		// The table is a single facet; every other face gets its own facet index.
		int facet = 0;
		for (int i = 0; i < 8; i++) {
			// Eight fan triangles from the table centre, all on facet 0, so sparkle treats the
			// table as one face.
			face(TABLE, 0, tableCenter, tableRing[i], tableRing[(i + 1) % 8]);
		}
		// Moves past facet 0, so star facets are numbered 1 to 8.
		facet++;
		for (int i = 0; i < 8; i++) {
			face(STAR, facet++, tableRing[i], starRing[i], tableRing[(i + 1) % 8]);
		}
		for (int i = 0; i < 8; i++) {
			// A four-point kite: table point i, the stars on either side, and girdle point 2i at
			// the same angle as table point i; face splits it into two triangles.
			face(KITE, facet++, tableRing[i], starRing[(i + 7) % 8], girdleTop[2 * i], starRing[i]);
		}
		for (int i = 0; i < 8; i++) {
			// Each star point fans down to three consecutive girdle points as two triangles; the %
			// 16 wraps the last one to point 0.
			face(UPPER, facet++, starRing[i], girdleTop[2 * i], girdleTop[2 * i + 1]);
			face(UPPER, facet++, starRing[i], girdleTop[2 * i + 1], girdleTop[(2 * i + 2) % 16]);
		}
		for (int i = 0; i < 16; i++) {
			// Vertical band quads between the two girdle rings, two triangles each.
			face(GIRDLE, facet++, girdleTop[i], girdleTop[(i + 1) % 16], girdleBottom[(i + 1) % 16], girdleBottom[i]);
		}
		for (int i = 0; i < 8; i++) {
			face(LOWER, facet++, girdleBottom[2 * i], girdleBottom[2 * i + 1], pavilionRing[i]);
			face(LOWER, facet++, girdleBottom[2 * i + 1], girdleBottom[(2 * i + 2) % 16], pavilionRing[(i + 1) % 8]);
			face(PAVILION, facet++, girdleBottom[2 * i + 1], pavilionRing[(i + 1) % 8], pavilionRing[i]);
		}
		for (int i = 0; i < 8; i++) {
			// Closing fan from the pavilion ring to the culet point.
			face(PAVILION, facet++, pavilionRing[i], pavilionRing[(i + 1) % 8], culet);
		}
		DEPTH = new float[0];
		ORDER = new int[0];
		SCRATCH = new Vector3f();
		NORMAL = new Vector3f();
		LIGHT = new Vector3f(-0.38F, 0.72F, 0.58F).normalize();
		ITEM_EXTENSIONS = new IClientItemExtensions() {
			// Built on the first getCustomRenderer call and returned unchanged after that.
			class_756 renderer;

			@Override
			public class_756 getCustomRenderer() {
				if (renderer == null) {
					class_310 minecraft = class_310.method_1551();
					renderer = new Renderer(minecraft.method_31975(), minecraft.method_31974());
				}
				return renderer;
			}
		};
	}

	/** A point on a horizontal circle of the given radius and height. */
	static float[] ring(float radius, float y, float angle) {
		return new float[]{class_3532.method_15362(angle) * radius, y, class_3532.method_15374(angle) * radius};
	}

	/** Newell normal of a polygon, flipped to point away from the origin. */
	static float[] normal(float[]... points) {
		float nx = 0.0F;
		float ny = 0.0F;
		float nz = 0.0F;
		for (int i = 0; i < points.length; i++) {
			float[] current = points[i];
			float[] next = points[(i + 1) % points.length];
			// Newell's sums: they give a valid normal even for polygons that are not exactly
			// planar.
			nx += (current[1] - next[1]) * (current[2] + next[2]);
			ny += (current[2] - next[2]) * (current[0] + next[0]);
			nz += (current[0] - next[0]) * (current[1] + next[1]);
		}
		float cx = 0.0F;
		float cy = 0.0F;
		float cz = 0.0F;
		for (float[] point : points) {
			cx += point[0];
			cy += point[1];
			cz += point[2];
		}
		float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		// A degenerate polygon with near-zero area gets an up normal rather than dividing by zero.
		if (length < 1e-06F) {
			return new float[]{0.0F, 1.0F, 0.0F};
		}
		float x = nx / length;
		float y = ny / length;
		float z = nz / length;
		// The summed centroid is not divided by the point count, because only the sign of the dot
		// product matters here. This works because the gem is convex around the origin.
		if (x * cx + y * cy + z * cz < 0.0F) {
			x = -x;
			y = -y;
			z = -z;
		}
		return new float[]{x, y, z};
	}

	/** Adds a convex polygon as a triangle fan sharing one normal. */
	static void face(int kind, int facet, float[]... points) {
		float[] faceNormal = normal(points);
		// A polygon with n points becomes n − 2 triangles, all sharing points[0] and one normal; a
		// quad gives two.
		for (int i = 1; i + 1 < points.length; i++) {
			TRIS.add(new Tri(points[0], points[i], points[i + 1], faceNormal, kind, facet));
		}
	}

	static void vertex(class_4588 consumer, Matrix4f pose, Matrix3f normalMatrix, float[] point, float scale, float red,
			float green, float blue, float alpha, float[] normal) {
		// Scale is applied to model coordinates before the pose. Every vertex samples the texture
		// centre at 0.5, 0.5, so only the vertex colour varies.
		FastVertex.put(consumer, pose, normalMatrix, point[0] * scale, point[1] * scale, point[2] * scale, red, green,
				blue, alpha, 0.5F, 0.5F, class_4608.field_21444, 15728880, normal[0], normal[1], normal[2]);
	}

	static float smooth(float x) {
		float t = class_3532.method_15363(x, 0.0F, 1.0F);
		// Smoothstep on the clamped input, for example 0.25 → 0.0625 × 2.5 = 0.15625.
		return t * t * (3.0F - 2.0F * t);
	}

	static void draw(class_4587 poseStack, class_4597 buffers, float time, float scale) {
		class_4587.class_4665 entry = poseStack.method_23760();
		Matrix4f pose = entry.method_23761();
		Matrix3f normalMatrix = entry.method_23762();
		int size = TRIS.size();
		// Reallocates only when the triangle count changes, which after the first call it does
		// not.
		if (DEPTH.length != size) {
			DEPTH = new float[size];
			ORDER = new int[size];
		}
		float[] depth = DEPTH;
		int[] order = ORDER;
		Vector3f center = SCRATCH;
		for (int i = 0; i < size; i++) {
			Tri tri = TRIS.get(i);
			// The triangle centroid is moved by the pose, and its z is used as the sort key.
			center.set((tri.a[0] + tri.b[0] + tri.c[0]) / 3.0F, (tri.a[1] + tri.b[1] + tri.c[1]) / 3.0F,
					(tri.a[2] + tri.b[2] + tri.c[2]) / 3.0F);
			pose.transformPosition(center);
			depth[i] = center.z;
			order[i] = i;
		}
		// Insertion sort by view depth so the triangles are drawn back to front.
		for (int i = 1; i < size; i++) {
			int index = order[i];
			float key = depth[index];
			int j;
			// Strict > keeps equal depths in their original order, and ORDER is reset to identity
			// each call. Triangles come out in ascending view z.
			for (j = i - 1; j >= 0 && depth[order[j]] > key; j--) {
				order[j + 1] = order[j];
			}
			order[j + 1] = index;
		}
		class_4588 buffer = buffers.getBuffer(class_1921.method_23580(WHITE));
		Vector3f normal = NORMAL;
		Vector3f light = LIGHT;
		// Sine keeps pulse between 0.8 and 1.0; it dims both the facets and the glow.
		float pulse = 0.9F + 0.1F * class_3532.method_15374(time * 0.09F);
		for (int i = 0; i < size; i++) {
			int index = order[i];
			Tri tri = TRIS.get(index);
			normal.set(tri.n[0], tri.n[1], tri.n[2]);
			normalMatrix.transform(normal);
			normal.normalize();
			// A face counts as front when its transformed normal has positive z.
			int front = normal.z > 0.0F ? 1 : 0;
			// A phase built from the normal, the facet number and time goes through a sine into
			// 0..1. It is then stretched by (s − 0.22) / 0.56, so raw values at or below 0.22 give
			// 0 and at or above 0.78 give 1 before smoothing.
			float sparkle = smooth((0.5F + 0.5F * class_3532.method_15374((normal.x * 2.1F + normal.y * 1.3F
					+ normal.z * 1.7F) * 9.0F + tri.facet * 2.39F + time * 0.03F) - 0.22F) / 0.56F);
			float facing = Math.abs(normal.z);
			// 2(n·l)n_z − l_z is the z of the light reflected about the normal. Raising it to the
			// 22nd power gives a tight highlight, weaker on back faces (0.35 versus 1.1).
			float specular = (float) Math.pow(Math.max(0.0F,
					2.0F * (normal.x * light.x + normal.y * light.y + normal.z * light.z)
					* normal.z - light.z), 22.0) * (front != 0 ? 1.1F : 0.35F);
			float red;
			float green;
			float blue;
			float alpha;
			if (front != 0) {
				float baseRed;
				float baseGreen;
				float baseBlue;
				// Two-segment ramp: dark at 0, mid red at 0.5, pale pink at 1. For example,
				// sparkle 0.25 gives t 0.5 and base red 0.47.
				if (sparkle < 0.5F) {
					float t = sparkle * 2.0F;
					baseRed = class_3532.method_16439(t, 0.16F, 0.78F);
					baseGreen = class_3532.method_16439(t, 0.0F, 0.03F);
					baseBlue = class_3532.method_16439(t, 0.03F, 0.09F);
				} else {
					float t = (sparkle - 0.5F) * 2.0F;
					baseRed = class_3532.method_16439(t, 0.78F, 1.0F);
					baseGreen = class_3532.method_16439(t, 0.03F, 0.3F);
					baseBlue = class_3532.method_16439(t, 0.09F, 0.34F);
				}
				// Faces pointing straight at the view stay at full brightness; edge-on faces drop
				// to 0.72.
				float shade = 0.72F + 0.28F * facing;
				red = baseRed * shade;
				green = baseGreen * shade;
				blue = baseBlue * shade;
				// The table is lifted towards white and, through alpha 0.8, drawn more see-through
				// than other front facets.
				if (tri.kind == TABLE) {
					red = Math.min(1.0F, red * 0.9F + 0.16F);
					green += 0.06F;
					blue += 0.06F;
				}
				if (tri.kind == GIRDLE) {
					red *= 0.5F;
					green *= 0.45F;
					blue *= 0.5F;
				}
				alpha = tri.kind == TABLE ? 0.8F : 0.95F;
			} else {
				red = class_3532.method_16439(sparkle, 0.22F, 0.9F);
				green = class_3532.method_16439(sparkle, 0.0F, 0.12F);
				blue = class_3532.method_16439(sparkle, 0.02F, 0.16F);
				alpha = 1.0F;
			}
			// Specular is added after the pulse and clamped at 1; its green and blue shares are
			// smaller, which tints the highlight.
			float finalRed = Math.min(1.0F, red * pulse + specular);
			float finalGreen = Math.min(1.0F, green * pulse + specular * 0.82F);
			float finalBlue = Math.min(1.0F, blue * pulse + specular * 0.88F);
			// Quads render type: the last vertex is repeated to close a triangle.
			vertex(buffer, pose, normalMatrix, tri.a, scale, finalRed, finalGreen, finalBlue, alpha, tri.n);
			vertex(buffer, pose, normalMatrix, tri.b, scale, finalRed, finalGreen, finalBlue, alpha, tri.n);
			vertex(buffer, pose, normalMatrix, tri.c, scale, finalRed, finalGreen, finalBlue, alpha, tri.n);
			// The buffer takes four vertices per primitive, so c is sent twice to make a
			// degenerate quad.
			vertex(buffer, pose, normalMatrix, tri.c, scale, finalRed, finalGreen, finalBlue, alpha, tri.n);
		}
		// Glow: three flat rings fading outwards around the girdle.
		class_4588 glowBuffer = buffers.getBuffer(class_1921.method_23593());
		float glow = 0.1F * pulse;
		for (int i = 0; i < 3; i++) {
			// Ring i spans scale × (1.02 + 0.1i) to scale × (1.12 + 0.1i), so neighbouring rings
			// meet edge to edge just outside the girdle.
			float inner = scale * (1.02F + i * 0.1F);
			float outer = scale * (1.12F + i * 0.1F);
			// Strength falls to 1, 2/3 and 1/3 of glow over the three rings, and each ring's outer
			// edge is 0, so the glow fades outward.
			float strength = glow * (1.0F - i / 3.0F);
			for (int j = 0; j < 24; j++) {
				float from = j * 6.2831855F / 24.0F;
				float to = (j + 1) * 6.2831855F / 24.0F;
				// Twenty-four segments per ring, all at y = 0, between the two girdle heights.
				quad(glowBuffer, pose, class_3532.method_15362(from) * inner, 0.0F, class_3532.method_15374(from) * inner,
						class_3532.method_15362(to) * inner, 0.0F, class_3532.method_15374(to) * inner,
						class_3532.method_15362(to) * outer, 0.0F, class_3532.method_15374(to) * outer,
						class_3532.method_15362(from) * outer, 0.0F, class_3532.method_15374(from) * outer, strength, 0.0F);
			}
		}
	}

	/** A quad whose first two corners use {@code innerStrength} and last two {@code outerStrength}. */
	static void quad(class_4588 consumer, Matrix4f pose, float x0, float y0, float z0, float x1, float y1, float z1,
			float x2, float y2, float z2, float x3, float y3, float z3, float innerStrength, float outerStrength) {
		// Only brightness is scaled and alpha stays at 1, so the fade comes from colour intensity
		// alone.
		consumer.method_22918(pose, x0, y0, z0).method_22915(0.9F * innerStrength, 0.05F * innerStrength, 0.12F * innerStrength, 1.0F).method_1344();
		consumer.method_22918(pose, x1, y1, z1).method_22915(0.9F * innerStrength, 0.05F * innerStrength, 0.12F * innerStrength, 1.0F).method_1344();
		consumer.method_22918(pose, x2, y2, z2).method_22915(0.9F * outerStrength, 0.05F * outerStrength, 0.12F * outerStrength, 1.0F).method_1344();
		consumer.method_22918(pose, x3, y3, z3).method_22915(0.9F * outerStrength, 0.05F * outerStrength, 0.12F * outerStrength, 1.0F)
				.method_1344();
	}

	private GemRender() {}

	/**
	 * Corner arrays are shared with the ring points and with neighbouring triangles, so changing
	 * one array moves every face that uses it.
	 */
	record Tri(float[] a, float[] b, float[] c, float[] n, int kind, int facet) {}

	static final class Renderer extends class_756 {
		Renderer(class_824 blockEntityRenderers, class_5599 entityModels) {
			super(blockEntityRenderers, entityModels);
		}

		@Override
		public void method_3166(class_1799 stack, class_811 displayContext, class_4587 poseStack, class_4597 buffers,
				int light, int overlay) {
			class_310 minecraft = class_310.method_1551();
			// Tick count plus method_1488, with the tick part taken as 0 when field_1724 is null;
			// this time drives both pulse and sparkle.
			float time = (minecraft.field_1724 == null ? 0 : minecraft.field_1724.field_6012) + minecraft.method_1488();
			poseStack.method_22903();
			// Moves the origin to the centre of the item's unit cube. With scale 0.43 the
			// outermost glow edge reaches about 0.57.
			poseStack.method_22904(0.5, 0.5, 0.5);
			GemRender.draw(poseStack, buffers, time, 0.43F);
			// Pops the translation pushed above, so the caller's stack comes back unchanged.
			poseStack.method_22909();
		}
	}
}
