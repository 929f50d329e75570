/*
 * Loads a bone-rigged triangle mesh from a little-endian classpath resource and draws it through
 * per-bone matrices. load reads the bone table into the constructor's arrays, then reads the
 * vertex groups, each tied to one bone. Groups are stored raw or, when header byte 3 is '2', in
 * the packed form decoded by unpack. Callers build world matrices for a pose with matrices and
 * pass them to render, which draws each group with its bone's matrix and then redraws emissive
 * groups with the glow texture. Group.bone, parent, skip and the matrices result all index the
 * bones order.
 */
package com.talvevik;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class TankMesh {
	public final String[] bones;
	/**
	 * Parent bone index, negative for a root; a parent must come before its children because
	 * matrices reads world[parent[i]] in the same forward pass.
	 */
	public final int[] parent;
	public final float[][] pivot;
	/**
	 * Rest rotation in degrees per axis, added to channels 0 to 2 before rotating.
	 */
	public final float[][] rot0;
	/**
	 * Maps each name to its index; with duplicate names the later bone wins, because put
	 * overwrites.
	 */
	public final Map<String, Integer> index = new HashMap<>();
	final List<Group> groups = new ArrayList<>();
	/**
	 * glow may be null, which turns off the second render pass.
	 */
	public final class_2960 texture, glow;

	private TankMesh(String[] bones, int[] parent, float[][] pivot, float[][] rot0,
			class_2960 texture, class_2960 glow) {
		this.bones = bones;
		this.parent = parent;
		this.pivot = pivot;
		this.rot0 = rot0;
		this.texture = texture;
		this.glow = glow;
		for (int i = 0; i < bones.length; i++)
			index.put(bones[i], i);
	}

	/**
	 * Throws IllegalStateException when the resource is missing or reading fails; truncated data
	 * fails inside the ByteBuffer reads.
	 */
	public static TankMesh load(String meshPath, class_2960 texture, class_2960 glow) {
		try (InputStream in = TankMesh.class.getResourceAsStream(meshPath)) {
			if (in == null)
				throw new IllegalStateException("missing mesh " + meshPath);
			ByteBuffer buffer = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
			// The first 12 bytes are header; byte 3 of it is read again below to choose the vertex
			// format.
			buffer.position(12);
			int boneCount = buffer.getInt();
			String[] bones = new String[boneCount];
			int[] parent = new int[boneCount];
			float[][] pivot = new float[boneCount][3];
			float[][] rot0 = new float[boneCount][3];
			for (int i = 0; i < boneCount; i++) {
				int length = buffer.getInt();
				byte[] name = new byte[length];
				buffer.get(name);
				bones[i] = new String(name, StandardCharsets.UTF_8);
				parent[i] = buffer.getInt();
				for (int axis = 0; axis < 3; axis++)
					pivot[i][axis] = buffer.getFloat();
				for (int axis = 0; axis < 3; axis++)
					rot0[i][axis] = buffer.getFloat();
			}
			TankMesh mesh = new TankMesh(bones, parent, pivot, rot0, texture, glow);
			// The absolute get(3) leaves the read position just after the bone table.
			boolean packed = buffer.get(3) == '2';
			int groupCount = buffer.getInt();
			for (int i = 0; i < groupCount; i++) {
				int bone = buffer.getInt();
				int flags = buffer.getInt();
				int vertexCount = buffer.getInt();
				float[] vertices = packed ? unpack(buffer, vertexCount) : new float[vertexCount * 8];
				if (!packed) {
					// asFloatBuffer reads from the current position in the buffer's little-endian
					// order but does not advance it, so the position is moved by hand: 3 vertices
					// take 3*8*4 = 96 bytes.
					buffer.asFloatBuffer().get(vertices);
					buffer.position(buffer.position() + vertexCount * 8 * 4);
				}
				// Bit 0 of flags marks the group emissive; other bits are ignored.
				mesh.groups.add(new Group(bone, (flags & 1) != 0, vertices));
			}
			return mesh;
		} catch (IOException error) {
			throw new IllegalStateException(error);
		}
	}

	/**
	 * Decodes a table of unique 8-float vertices, then an index stream into it. Positions (0 to 2)
	 * and UVs (6 to 7) map a 16-bit value to minimum + value * range/65535, while normals (3 to 5)
	 * read it as a signed short over 32736. Values are stored per axis as deltas summed modulo
	 * 65536.
	 */
	static float[] unpack(ByteBuffer buffer, int vertexCount) {
		int unique = buffer.getInt();
		float[] minimum = new float[8], scale = new float[8];
		for (int i = 0; i < 3; i++)
			minimum[i] = buffer.getFloat();
		for (int i = 0; i < 3; i++)
			scale[i] = buffer.getFloat() / 65535f;
		for (int i = 6; i < 8; i++)
			minimum[i] = buffer.getFloat();
		for (int i = 6; i < 8; i++)
			scale[i] = buffer.getFloat() / 65535f;
		float[] uniques = new float[unique * 8];
		for (int axis = 0; axis < 8; axis++) {
			int value = 0;
			for (int i = 0; i < unique; i++) {
				// Wrapping example: deltas 10 then 65530 give 10 and then (10 + 65530) & 0xFFFF =
				// 4.
				value = (value + (buffer.getShort() & 0xFFFF)) & 0xFFFF;
				uniques[i * 8 + axis] = axis >= 3 && axis < 6 ? (short) value / 32736f : minimum[axis] + value * scale[axis];
			}
		}
		float[] vertices = new float[vertexCount * 8];
		int value = 0;
		for (int vertex = 0; vertex < vertexCount; vertex++) {
			// Indices are 16-bit wrapping deltas when the unique count is at most 65536 and
			// unmasked 32-bit deltas otherwise; each index copies its 8 floats into the output.
			value = unique <= 65536 ? (value + (buffer.getShort() & 0xFFFF)) & 0xFFFF : value + buffer.getInt();
			System.arraycopy(uniques, value * 8, vertices, vertex * 8, 8);
		}
		return vertices;
	}

	/** Global bone matrices from the six transform channels. */
	public Matrix4f[] matrices(float[][] channels) {
		Matrix4f[] world = new Matrix4f[bones.length];
		for (int i = 0; i < bones.length; i++) {
			// A missing or short channels array leaves that bone at its rest pose; each channel
			// holds rotation x, y, z in degrees, then translation x, y, z.
			float[] channel = channels != null && i < channels.length ? channels[i] : new float[6];
			float[] pivot = this.pivot[i];
			// Starts from a copy of the parent's world matrix, which must already be filled; a
			// root starts from identity.
			Matrix4f matrix = parent[i] >= 0 ? new Matrix4f(world[parent[i]]) : new Matrix4f();
			// Builds parent * T(offset + pivot) * Rz * Ry * Rx * T(-pivot), so rotations turn
			// about the pivot; with all channels and rot0 at zero, the two translations cancel and
			// the bone equals its parent.
			matrix.translate(channel[3] + pivot[0], channel[4] + pivot[1], channel[5] + pivot[2]);
			float z = channel[2] + rot0[i][2], y = channel[1] + rot0[i][1], x = channel[0] + rot0[i][0];
			// Zero angles are skipped only to save work; the result is the same.
			if (z != 0)
				matrix.rotateZ((float) Math.toRadians(z));
			if (y != 0)
				matrix.rotateY((float) Math.toRadians(y));
			if (x != 0)
				matrix.rotateX((float) Math.toRadians(x));
			world[i] = matrix.translate(-pivot[0], -pivot[1], -pivot[2]);
		}
		return world;
	}

	public void render(class_4587 poseStack, class_4597 buffers, Matrix4f[] world, int light,
			int overlay, boolean[] skip, float red, float green, float blue, float emission) {
		Matrix4f pose = poseStack.method_23760().method_23761();
		Matrix3f normals = poseStack.method_23760().method_23762();
		class_4588 consumer = buffers.getBuffer(class_1921.method_23578(texture));
		Vector4f position = new Vector4f();
		Vector3f normal = new Vector3f();
		for (Group group : groups) {
			// skip is indexed by bone and may be null to draw everything.
			if (skip != null && skip[group.bone])
				continue;
			Matrix4f transform = new Matrix4f(pose).mul(world[group.bone]);
			// JOML normal() gives the inverse transpose of the bone's 3x3 part, keeping normals
			// perpendicular under non-uniform scale.
			Matrix3f transformNormals = new Matrix3f(normals).mul(new Matrix3f(world[group.bone]).normal());
			// Emissive groups use light 15728880 and overlay field_21444 instead of the caller's
			// values, even in this first pass.
			emit(consumer, group.data, transform, transformNormals, position, normal,
					group.emissive ? 15728880 : light, group.emissive ? class_4608.field_21444 : overlay,
					red, green, blue, 1.0F);
		}
		// Second pass over emissive groups only, tinted by emission as an equal grey in all three
		// colour channels.
		if (glow != null && emission > 0.0F) {
			class_4588 emissive = buffers.getBuffer(class_1921.method_23026(glow));
			for (Group group : groups) {
				if (!group.emissive || skip != null && skip[group.bone])
					continue;
				Matrix4f transform = new Matrix4f(pose).mul(world[group.bone]);
				Matrix3f transformNormals = new Matrix3f(normals).mul(new Matrix3f(world[group.bone]).normal());
				emit(emissive, group.data, transform, transformNormals, position, normal,
						15728880, class_4608.field_21444, emission, emission, emission, 1.0F);
			}
		}
	}

	private static void emit(class_4588 consumer, float[] vertices, Matrix4f pose, Matrix3f normals,
			Vector4f position, Vector3f normal, int light, int overlay, float red, float green, float blue, float alpha) {
		// A determinant within 0.001 of 1 is taken as length-preserving, which skips the
		// per-vertex square root; otherwise each normal is renormalized.
		boolean orthonormal = Math.abs(normals.determinant() - 1.0F) < 0.001F;
		// Elements are cached in locals; x = m00*px + m10*py + m20*pz + m30 applies the
		// column-major matrix to the point with w = 1.
		float px00 = pose.m00(), px01 = pose.m01(), px02 = pose.m02(), px10 = pose.m10(), px11 = pose.m11(), px12 = pose.m12();
		float px20 = pose.m20(), px21 = pose.m21(), px22 = pose.m22(), px30 = pose.m30(), px31 = pose.m31(), px32 = pose.m32();
		float nx00 = normals.m00(), nx01 = normals.m01(), nx02 = normals.m02(), nx10 = normals.m10(), nx11 = normals.m11(), nx12 = normals.m12();
		float nx20 = normals.m20(), nx21 = normals.m21(), nx22 = normals.m22();
		// Steps 24 floats at a time: three vertices of 8 floats, laid out as position, normal, UV.
		for (int index = 0; index < vertices.length; index += 24) {
			float x = 0, y = 0, z = 0, nxv = 0, nyv = 0, nzv = 0, u = 0, v = 0;
				// Each triangle is emitted as a quad whose fourth corner repeats the third.
				for (int corner = 0; corner < 4; corner++) {
					// The fourth corner skips this block, so x through v still hold the third
					// corner's values when it is emitted.
					if (corner < 3) {
						int base = index + corner * 8;
						float px = vertices[base], py = vertices[base + 1], pz = vertices[base + 2];
						float dx = vertices[base + 3], dy = vertices[base + 4], dz = vertices[base + 5];
						x = px00 * px + px10 * py + px20 * pz + px30;
						y = px01 * px + px11 * py + px21 * pz + px31;
						z = px02 * px + px12 * py + px22 * pz + px32;
						nxv = nx00 * dx + nx10 * dy + nx20 * dz;
						nyv = nx01 * dx + nx11 * dy + nx21 * dz;
						nzv = nx02 * dx + nx12 * dy + nx22 * dz;
						if (!orthonormal) {
						float length = (float) Math.sqrt(nxv * nxv + nyv * nyv + nzv * nzv);
						// Near-zero normals are left unscaled to avoid dividing by zero.
						if (length > 1.0e-6F) {
							nxv /= length;
							nyv /= length;
							nzv /= length;
						}
					}
					u = vertices[base + 6];
					v = vertices[base + 7];
				}
					consumer.method_23919(x, y, z, red, green, blue, alpha, u, v, overlay, light, nxv, nyv, nzv);
				}
		}
	}

	/**
	 * One bone's vertices: data holds 8 floats per vertex and three vertices per triangle.
	 */
	static final class Group {
		final int bone;
		final boolean emissive;
		final float[] data;

		Group(int bone, boolean emissive, float[] data) {
			this.bone = bone;
			this.emissive = emissive;
			this.data = data;
		}
	}
}
