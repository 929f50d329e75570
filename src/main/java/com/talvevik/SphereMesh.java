/*
 * Builds a unit sphere as a flat list of quads. Each vertex holds a point on the sphere and its
 * two angles. The shared lattice lets neighbouring quads reuse the same Vertex objects.
 */
package com.talvevik;

import net.minecraft.class_243;

public final class SphereMesh {
    static Vertex[] create(int latitudes, int longitudes) {
        Vertex[][] lattice = new Vertex[latitudes + 1][longitudes + 1];
        for (int latitude = 0; latitude <= latitudes; latitude++) {
            for (int longitude = 0; longitude <= longitudes; longitude++) {
                // theta runs from −π/2 to +π/2. The last column repeats the longitude-0 point with
                // phi = 2π, so seam vertices keep distinct angles.
                double theta = -Math.PI / 2.0D + Math.PI * latitude / latitudes;
                double phi = Math.PI * 2.0D * longitude / longitudes;
                lattice[latitude][longitude] = new Vertex(new class_243(Math.cos(theta) * Math.cos(phi),
                        Math.sin(theta), Math.cos(theta) * Math.sin(phi)), theta, phi);
            }
        }

        // There are four corners per cell, walked around the cell. For example, 8 by 16 gives 512
        // entries, and a zero count gives an empty array.
        Vertex[] vertices = new Vertex[latitudes * longitudes * 4];
        int index = 0;
        for (int latitude = 0; latitude < latitudes; latitude++) {
            for (int longitude = 0; longitude < longitudes; longitude++) {
                vertices[index++] = lattice[latitude][longitude];
                vertices[index++] = lattice[latitude][longitude + 1];
                vertices[index++] = lattice[latitude + 1][longitude + 1];
                vertices[index++] = lattice[latitude + 1][longitude];
            }
        }
        return vertices;
    }

    record Vertex(class_243 normal, double latitude, double longitude) {
    }
}
