/*
 * Supplies the classes that the tests register with Parser. Each scene-model interface gets a
 * plain implementation whose getters and setters only read and write a field. Rig is an interface
 * of the caller's own, with properties of types the scene model lacks: strings, a float vector, an
 * int, a boolean, string, boolean and light arrays, a self-typed link, and both a raw List and an
 * Integer List. parser() registers every one of them on a new Parser, and each test begins from
 * that call. TransformImpl is the only class with logic: it builds a row-major 4x4 matrix from
 * whichever of its parts were set.
 */
package cs418.parser;

import java.util.List;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import cs418.parser.interfaces.Camera;
import cs418.parser.interfaces.GeneralizedCylinder;
import cs418.parser.interfaces.Geometry;
import cs418.parser.interfaces.Group;
import cs418.parser.interfaces.Light;
import cs418.parser.interfaces.Material;
import cs418.parser.interfaces.Mesh;
import cs418.parser.interfaces.Phong;
import cs418.parser.interfaces.Scene;
import cs418.parser.interfaces.Shape;
import cs418.parser.interfaces.Sphere;
import cs418.parser.interfaces.Transform;

/**
 * The classes a caller of Parser writes for the tests: implementations of the scene model, and an
 * interface of its own with the property types that the scene model lacks.
 */
public class Caller {
	/** A caller's own interface, registered under the tag "rig". */
	public interface Rig {
		public String getLabel();
		public void setLabel(String label);

		/**
		 * Read from three space-separated numbers, as tint='0.5 1 2' in ParserTest gives (0.5, 1,
		 * 2).
		 */
		public Vector3f getTint();
		public void setTint(Vector3f tint);

		public int getCount();
		public void setCount(int count);

		public boolean getOn();
		public void setOn(boolean on);

		/**
		 * ParserTest writes both arrays as element text separated by spaces, so "a b" yields two
		 * strings and "true false" two flags.
		 */
		public String[] getTags();
		public void setTags(String[] tags);

		public boolean[] getFlags();
		public void setFlags(boolean[] flags);

		/**
		 * Each lamp is its own light element, and a bare <light/> still counts as an entry; an
		 * element with only whitespace yields an array of length zero.
		 */
		public Light[] getLamps();
		public void setLamps(Light[] lamps);

		/**
		 * Holds either a nested rig element or a ref to a named rig, including the rig itself; an
		 * empty element leaves it null.
		 */
		public Rig getNext();
		public void setNext(Rig next);

		/**
		 * Untyped, so entries may be any registered object or a ref, and ParserTest mixes a light
		 * and the enclosing rig in one list.
		 */
		public List getParts();
		public void setParts(List parts);

		/**
		 * ParserTest expects these Integers to come back as [1, 2, 3] after save and parse.
		 */
		public List<Integer> getSizes();
		public void setSizes(List<Integer> sizes);
	}

	/**
	 * Fields are package-private and set without copying or checks, so unset ones keep Java
	 * defaults (null, 0, false); the tests rely on that when they assert that empty elements leave
	 * values null.
	 */
	public static class RigImpl implements Rig {
		String label;
		Vector3f tint;
		int count;
		boolean on;
		String[] tags;
		boolean[] flags;
		Light[] lamps;
		Rig next;
		List parts;
		List<Integer> sizes;

		public String getLabel() { return label; }
		public void setLabel(String label) { this.label = label; }
		public Vector3f getTint() { return tint; }
		public void setTint(Vector3f tint) { this.tint = tint; }
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
		public boolean getOn() { return on; }
		public void setOn(boolean on) { this.on = on; }
		public String[] getTags() { return tags; }
		public void setTags(String[] tags) { this.tags = tags; }
		public boolean[] getFlags() { return flags; }
		public void setFlags(boolean[] flags) { this.flags = flags; }
		public Light[] getLamps() { return lamps; }
		public void setLamps(Light[] lamps) { this.lamps = lamps; }
		public Rig getNext() { return next; }
		public void setNext(Rig next) { this.next = next; }
		public List getParts() { return parts; }
		public void setParts(List parts) { this.parts = parts; }
		public List<Integer> getSizes() { return sizes; }
		public void setSizes(List<Integer> sizes) { this.sizes = sizes; }
	}

	/**
	 * SceneTest reads lights.get(0) as a Light and nodes.get(0) as a Group, so the lists hold
	 * parsed objects in document order.
	 */
	public static class SceneImpl implements Scene {
		Camera camera;
		List nodes, lights;

		public Camera getCamera() { return camera; }
		public void setCamera(Camera camera) { this.camera = camera; }
		public List getNodes() { return nodes; }
		public void setNodes(List nodes) { this.nodes = nodes; }
		public List getLights() { return lights; }
		public void setLights(List lights) { this.lights = lights; }
	}

	public static class CameraImpl implements Camera {
		Vector3d eye, target, up;
		double fieldOfView;

		public Vector3d getEye() { return eye; }
		public void setEye(Vector3d eye) { this.eye = eye; }
		public Vector3d getTarget() { return target; }
		public void setTarget(Vector3d target) { this.target = target; }
		public Vector3d getUp() { return up; }
		public void setUp(Vector3d up) { this.up = up; }
		public double getFieldOfView() { return fieldOfView; }
		public void setFieldOfView(double fov) { fieldOfView = fov; }
	}

	public static class LightImpl implements Light {
		Vector3d position, color;

		public Vector3d getPosition() { return position; }
		public void setPosition(Vector3d position) { this.position = position; }
		public Vector3d getColor() { return color; }
		public void setColor(Vector3d color) { this.color = color; }
	}

	/**
	 * The children list may hold one Shape twice; SceneTest expects its entries 0 and 3 to be the
	 * same instance.
	 */
	public static class GroupImpl implements Group {
		Transform transform;
		List children;

		public Transform getTransform() { return transform; }
		public void setTransform(Transform transform) { this.transform = transform; }
		public List getChildren() { return children; }
		public void setChildren(List children) { this.children = children; }
	}

	public static class ShapeImpl implements Shape {
		Transform transform;
		Geometry geometry;
		Material material;

		public Transform getTransform() { return transform; }
		public void setTransform(Transform transform) { this.transform = transform; }
		public Geometry getGeometry() { return geometry; }
		public void setGeometry(Geometry geometry) { this.geometry = geometry; }
		public Material getMaterial() { return material; }
		public void setMaterial(Material material) { this.material = material; }
	}

	/** Rotates about an axis by degrees ("x y z angle"), then scales, then translates. */
	public static class TransformImpl implements Transform {
		/**
		 * Each part stays null until its setter runs, and getMatrix skips any part that is null.
		 */
		Vector3d translate, scale;
		/**
		 * rotate is axis x, y, z then an angle in degrees, so it needs at least four entries;
		 * matrix, when set, is returned unchanged and the other three parts are ignored.
		 */
		double[] rotate, matrix;

		public void setTranslate(Vector3d translate) { this.translate = translate; }
		public void setScale(Vector3d scale) { this.scale = scale; }
		public void setRotate(double[] rotate) { this.rotate = rotate; }
		public void setMatrix(double[] matrix) { this.matrix = matrix; }

		public double[] getMatrix() {
			if (matrix != null)
				return matrix;
			// Starts from identity so that a transform with nothing set yields the identity
			// matrix.
			Matrix4d m = new Matrix4d();
			m.setIdentity();
			// Matrix4d.set(AxisAngle4d) replaces all sixteen entries, so it has to run before the
			// scale and translation are applied or it would erase them.
			if (rotate != null)
				m.set(new AxisAngle4d(rotate[0], rotate[1], rotate[2], Math.toRadians(rotate[3])));
			// m.mul(s) forms m times s. With uniform scale 2 and a 90-degree turn about y, the
			// upper 3x3 becomes rows 0 0 2, 0 2 0 and -2 0 0, as in SceneTest's GROUP_MATRIX.
			if (scale != null) {
				Matrix4d s = new Matrix4d();
				s.setIdentity();
				s.m00 = scale.x;
				s.m11 = scale.y;
				s.m22 = scale.z;
				m.mul(s);
			}
			// setTranslation writes only the top three entries of the last column, so running it
			// last keeps the rotation and scale intact.
			if (translate != null)
				m.setTranslation(translate);
			// Flattens row by row, with index i reading row i/4 and column i%4. Index 3 is
			// therefore the x translation, and indices 12 to 15 hold the bottom row 0 0 0 1.
			double[] result = new double[16];
			for (int i = 0; i < 16; i++)
				result[i] = m.getElement(i / 4, i % 4);
			return result;
		}
	}

	public static class MeshImpl implements Mesh {
		Vector3d[] vertexPositions, vertexNormals;
		int[] triangles;

		public Vector3d[] getVertexPositions() { return vertexPositions; }
		public void setVertexPositions(Vector3d[] positions) { vertexPositions = positions; }
		public Vector3d[] getVertexNormals() { return vertexNormals; }
		public void setVertexNormals(Vector3d[] normals) { vertexNormals = normals; }
		public int[] getTriangles() { return triangles; }
		public void setTriangles(int[] triangles) { this.triangles = triangles; }
	}

	/**
	 * When the XML omits the closed flags, they stay false.
	 */
	public static class CylinderImpl implements GeneralizedCylinder {
		float[] transversePoints, radialPoints;
		boolean transverseClosed, radialClosed;

		public float[] getTransversePoints() { return transversePoints; }
		public void setTransversePoints(float[] pts) { transversePoints = pts; }
		public boolean getTransverseClosed() { return transverseClosed; }
		public void setTransverseClosed(boolean closed) { transverseClosed = closed; }
		public float[] getRadialPoints() { return radialPoints; }
		public void setRadialPoints(float[] pts) { radialPoints = pts; }
		public boolean getRadialClosed() { return radialClosed; }
		public void setRadialClosed(boolean closed) { radialClosed = closed; }
	}

	/**
	 * Sphere has no properties; the tests only check that a geometry is a Sphere.
	 */
	public static class SphereImpl implements Sphere {
	}

	public static class PhongImpl implements Phong {
		Vector3d diffuseColor, specularColor;
		double shininess;

		public Vector3d getDiffuseColor() { return diffuseColor; }
		public void setDiffuseColor(Vector3d diffuse) { diffuseColor = diffuse; }
		public Vector3d getSpecularColor() { return specularColor; }
		public void setSpecularColor(Vector3d specular) { specularColor = specular; }
		public double getShininess() { return shininess; }
		public void setShininess(double shininess) { this.shininess = shininess; }
	}

	/** A parser with every class above registered, the scene model under its default tags. */
	static Parser parser() {
		// A new Parser on each call, so when a test names or registers more, as parseErrors does
		// with Geometry, other tests are not affected.
		Parser parser = new Parser();
		// Rig is outside the scene model, so it is given its tag here, while the scene interfaces
		// keep their own tags such as "light", which ParserTest parses.
		parser.setName(Rig.class, "rig");
		// setImplementation throws an Error when the class does not implement the interface, as
		// tagsNameTheirInterfaces shows, so each pair here must match.
		parser.setImplementation(Rig.class, RigImpl.class);
		parser.setImplementation(Scene.class, SceneImpl.class);
		parser.setImplementation(Camera.class, CameraImpl.class);
		parser.setImplementation(Light.class, LightImpl.class);
		parser.setImplementation(Group.class, GroupImpl.class);
		parser.setImplementation(Shape.class, ShapeImpl.class);
		parser.setImplementation(Transform.class, TransformImpl.class);
		parser.setImplementation(Mesh.class, MeshImpl.class);
		parser.setImplementation(GeneralizedCylinder.class, CylinderImpl.class);
		parser.setImplementation(Sphere.class, SphereImpl.class);
		parser.setImplementation(Phong.class, PhongImpl.class);
		return parser;
	}
}
