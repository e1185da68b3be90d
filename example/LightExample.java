import java.io.File;

import javax.vecmath.Vector3d;

import cs418.parser.Parser;
import cs418.parser.interfaces.Light;

/**
 * A caller of the parser: registers its own implementation of Light, reads the light in the
 * file named on the command line and prints it back as XML.
 */
public class LightExample {
	/** The caller's implementation of Light. */
	public static class PointLight implements Light {
		private Vector3d position;
		private Vector3d color;

		public Vector3d getPosition() { return position; }
		public void setPosition(Vector3d position) { this.position = position; }
		public Vector3d getColor() { return color; }
		public void setColor(Vector3d color) { this.color = color; }
	}

	public static void main(String[] args) {
		Parser parser = new Parser();
		parser.setImplementation(Light.class, PointLight.class);
		Light light = (Light) parser.parse(new File(args[0]));
		System.out.println("Parsed a light at " + light.getPosition() + " of color " + light.getColor());
		parser.print(light);
	}
}
