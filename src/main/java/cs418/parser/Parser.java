package cs418.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The Parser class allows parsing XML documents to JAVA objects and saving back
 * the JAVA objects to XML files. Each JAVA object is defined as an element
 * (tag) in an XML document. Each class of JAVA objects is identified with a
 * name. Each property of an JAVA object is identified with a property name.
 * <p>
 * Each property of an Java object can be represented in the XML document either
 * as the content of an XML element, or as an attribute of the XML element,
 * depending on the type of the property. If the property is of a simple type
 * (String, int, double, Tuple3d, Tuple3f, etc) it is shown as an attribute of
 * the XML element. This example shows XML elements that represent JAVA
 * objects of classes called "foo" and "goo".
 * 
 * <pre>
 *  &lt;foo name=&quot;t1&quot; prop1=&quot;2&quot; prop2=&quot;2 2 5&quot;&gt;
 *      &lt;prop3&gt;
 *  		Child PCDATA
 *      &lt;/prop3&gt;
 *      &lt;prop4&gt;
 *          &lt;goo&gt;  
 *              &lt;bar1&gt;2&lt;/bar1&gt;
 *              &lt;bar2&gt;5&lt;/bar2&gt;  
 *          &lt;/goo&gt;   
 *      &lt;/prop4&gt;
 *  &lt;/foo&gt;
 *  &lt;goo name=&quot;t2&quot; bar1=&quot;3&quot; bar2=&quot;8&quot;/&gt;
 *  &lt;foo prop1=&quot;3&quot;&gt;
 *      &lt;prop3 /&gt;   
 *      &lt;prop4&gt;
 *      	&lt;ref name=&quot;t2&quot;/&gt;
 *      &lt;/prop4&gt;
 *  &lt;/foo&gt;
 * </pre>
 * 
 * An XML element may have an attribute "name". A named object can be
 * referred to elsewhere with a ref element. If the implementation has a setter
 * for the "name" property, the value of the attribute is also set on it.
 * <p>
 * The first foo element has a property prop1 with a value of 2. The last foo
 * element has a prop1 property with value 3. These two elements represent two
 * independent objects of class foo.
 * <p>
 * The goo element named t2 has the properties bar1 and bar2 with inlined
 * values of 3 and 8, respectively.
 * <p>
 * The prop4 property of the first foo element contains a nested element goo.
 * The last foo element has a prop4 property with a ref to t2 rather than the
 * complete specification of a goo object.
 */
public class Parser {
	/** The XML document builder, used to parse files. */
	private DocumentBuilder db;

	/** A map of object names to objects */
	private HashMap references = new HashMap();

	/** A map of Java objects to object names */
	private HashMap objectToNameMap = new HashMap();

	/** Set of objects that have alread been printed to the XML file */
	private HashSet printed = new HashSet();

	/** Set of objects that must be printed, found by recursively inspecting */
	private HashSet objectsToBePrinted = new HashSet();

	/** Map from the XML element name to a interface for objects */
	private HashMap nameToInterfaceMap = new HashMap();

	/** Map from interface for objects to XML tag name */
	private HashMap interfaceToNameMap = new HashMap();

	/** Map from interface to Java class implementation */
	private HashMap interfaceToImplemantationMap = new HashMap();

	/** Map from implementation classe to interface */
	private HashMap implementationToInterfaceMap = new HashMap();

	/**
	 * Constructor that creates a new Parser. You must tell this parser how to
	 * parse each different type of XML element, by creating a map from XML tag
	 * to Java interface and from the interface to the implementation.
	 * 
	 * Multiple interfaces can have the same implementation. It is not possible
	 * to have one interface mapped to multiple implementations. It is possible
	 * for one interface to extend another interface, in which case the "most
	 * derived" interface will always be used.
	 * 
	 * Each Java object in the XML file is represented by one XML element. The
	 * XML tag for the element is used to figure out with Java interface the
	 * object implements (and hence which methods exist) and also determines how
	 * to construct a new, uninitialized instance of that object.
	 * 
	 * Each property of a Java object is represented in the XML file either as
	 * the PCDATA of a subtag of the element, or as an attribute of the tag.
	 * Properties of "simple" types are stored as attributes, such as <tt>String</tt>,
	 * <tt>int</tt>, <tt>double</tt>, etc.
	 * <p>
	 * All other properties are represented as nested subtags of the element. For
	 * each such subtag, the parser will again try to figure out which Java
	 * interface and implementation that subtag represents, and will try to parse
	 * it accordingly.
	 * 
	 * If multiple interfaces with different names provide the same
	 * implementation mapping, than the same implementation class will be
	 * generated for any of those interfaces. You must insure that such an
	 * implementation does indeed implement all those interfaces.
	 */
	public Parser() {
		// The features are set before the builder is created, so they apply to it. If setting them
		// fails, the builder is still created with the factory defaults.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities in parsed documents
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// If this fails, db stays null.
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a file and returns the top-level object
	 * 
	 * @param file
	 *            A file in XML format
	 * @return The top level object, or null if an error occured
	 */
	public Object parse(File file) {
		try {
			// Cleared on every call, so refs never resolve against objects from an earlier parse.
			references.clear();
			Document doc = db.parse(file);
			Element root = doc.getDocumentElement();
			createNamedObjects(root);
			Object result = parseElement(root);
			return result;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Only checked exceptions lead to null. Errors, such as a duplicate name or an unresolved
		// ref, propagate to the caller.
		return null;
	}

	/**
	 * Parses a list of files and returns a list of top-level objects. If an
	 * object in file A references an object in file B, that reference is
	 * preserved by this method. The ordering of files in the argument does not
	 * affect any resolving of multiple files.
	 * 
	 * @param files
	 *            An array of files in XML format
	 * @return A list of the created top level objects, or null if an error
	 *         occured
	 */
	public List parse(File[] files) {
		try {
			references.clear();
			ArrayList result = new ArrayList();
			ArrayList documents = new ArrayList();
			
			// The first pass over all files creates every named object before any element is
			// parsed. This lets a ref point to a name defined later in the same file or in another
			// file.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				Document doc = db.parse(file);
				documents.add(doc);
				Element root = doc.getDocumentElement();
				createNamedObjects(root);
			}

			// The second pass fills in the properties. The returned objects follow the order of
			// the files array.
			for (Iterator i = documents.iterator(); i.hasNext();) {
				Document document = (Document) i.next();
				Element root = document.getDocumentElement();
				Object o = parseElement(root);
				result.add(o);
			}

			return result;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Saves an object to an XML file
	 * 
	 * @param o
	 *            The object to save
	 * @param f
	 *            The file to save to
	 * @throws IOException
	 */
	public void save(Object o, File f) throws IOException {
		PrintStream out = new PrintStream(new FileOutputStream(f));
		print(o, out);
		out.close();
	}

	/**
	 * Prints an object to System.out
	 * 
	 * @param o
	 *            The object to save
	 */
	public void print(Object o) {
		print(o, System.out);
	}

	/**
	 * Prints an object to the given stream
	 * 
	 * @param o
	 *            The object to save
	 * @param out
	 *            The stream to print to
	 */
	private void print(Object o, PrintStream out) {
		try {
			// State from a previous print is cleared, so names are assigned afresh for each object
			// graph.
			printed.clear();
			objectsToBePrinted.clear();
			objectToNameMap.clear();
			// Rebuilt on every print, because implementations may have been registered since the
			// last one.
			findInterfacesForImplementations();
			// Names must be known before printing starts, because the first occurrence of a shared
			// object already has to carry its name attribute.
			findObjectNames(o);
			print(o, out, 0);
			out.println();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void findInterfacesForImplementations() {
		/*
		 * We now regenerate the map from implementation classes to interfaces
		 * to support multiple interfaces with the same implementations mapped
		 * into different names
		 */
		for (Iterator i = interfaceToImplemantationMap.keySet().iterator(); i
				.hasNext();) {
			Class iface = (Class) i.next();
			Class impl = (Class) interfaceToImplemantationMap.get(iface);
			// When one implementation serves several interfaces, the most derived one wins. For
			// example, if B extends A and both map to C, C is printed with B's getters and tag
			// name. Interfaces that are unrelated by inheritance raise an Error.
			Class currentIface = (Class) implementationToInterfaceMap.get(impl);
			if (currentIface == null)
				implementationToInterfaceMap.put(impl, iface);
			else if (currentIface.isAssignableFrom(iface))
				implementationToInterfaceMap.put(impl, iface);
			else if (iface.isAssignableFrom(currentIface)) {
				// Do nothing, leave current mapping in place
			} else
				throw new Error("Cannot print " + impl.getName()
						+ " because " + currentIface.getName() + " and "
						+ iface.getName()
						+ " are implemented and neither interface extends the"
						+ " other");
		}
	}

	private void findObjectNames(Object o) throws InvocationTargetException,
			IllegalAccessException {
		if (o == null)
			return;

		// An object reached a second time is shared or part of a cycle, so it gets a name for ref
		// elements. Objects reached only once stay unnamed. Membership uses equals and hashCode,
		// so equal but distinct objects count as one.
		if (objectsToBePrinted.contains(o)) {
			String name = (String) objectToNameMap.get(o);
			if (name == null) {
				// Generated names are "0x" followed by the hex identity hash, for example "0x1f"
				// for a hash of 31.
				name = "0x" + Integer.toHexString(System.identityHashCode(o));
				objectToNameMap.put(o, name);
			}
			return;
		}

		// Simple values are written inline and are never named or referenced.
		if (o instanceof String || o instanceof Number
				|| o instanceof Boolean || o instanceof Tuple3f
				|| o instanceof Tuple3d)
			return;

		// Lists and arrays are never recorded themselves, only their members. A list held by two
		// objects is therefore written out twice.
		if (o instanceof List || o.getClass().isArray()) {
			if (o instanceof List) {
				for (Iterator i = ((List) o).iterator(); i.hasNext();) {
					Object listMember = i.next();
					findObjectNames(listMember);
				}
			}

			else if (o.getClass().isArray()) {
				int n = Array.getLength(o);
				for (int i = 0; i < n; i++)
					findObjectNames(Array.get(o, i));
			}

			return;
		}

		// Marked before its getters are followed, so a cycle back to this object stops at the
		// check above instead of recursing forever.
		objectsToBePrinted.add(o);

		/** An implementation of a class in the model */
		Class implementationClass = o.getClass();

		/** The interface assoicated with the implementation */
		Class iface = (Class) implementationToInterfaceMap
				.get(implementationClass);

		// Properties are read through the getters of the registered interface, not the
		// implementation class, so only getters visible on that interface are written.
		Method methods[] = iface.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];

			/* Check if the method is a getter */
			if (methodIsGetter(method)) {
				Object propertyValue = method.invoke(o);
				findObjectNames(propertyValue);
			}
		}
	}

	private void print(Object o, PrintStream out, int indentationLevel)
			throws InvocationTargetException, IllegalAccessException {
		if (o == null)
			return;

		// Two spaces per indentation level.
		String spacing = generateSpaces(indentationLevel * 2);

		String name = (String) objectToNameMap.get(o);
		// The first occurrence of a named object prints the full element with a name attribute,
		// and every later occurrence becomes a ref to it. Unnamed objects are always printed in
		// full.
		if (name != null && printed.contains(o)) {
			out.print(spacing + "<ref name=\"" + name + "\" />");
			return;
		}

		// Markup characters are written as entities, which parsing turns back into the characters.
		if (o instanceof String || o instanceof Number || o instanceof Boolean)
			out.print(spacing + o.toString().replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;"));

		else if (o instanceof Tuple3d) {
			Tuple3d t3d = (Tuple3d) o;
			// Tuples print as "x y z", the format parseText reads back.
			out.print(spacing + t3d.x + " " + t3d.y + " " + t3d.z);
		}

		else if (o instanceof Tuple3f) {
			Tuple3f t3f = (Tuple3f) o;
			out.print(spacing + t3f.x + " " + t3f.y + " " + t3f.z);
		}

		else if (o.getClass().isArray()) {
			int n = Array.getLength(o);
			for (int i = 0; i < n; i++) {
				Object arrayMember = Array.get(o, i);
				print(arrayMember, out, indentationLevel);
				out.println();
			}
		}

		else if (o instanceof List) {
			for (Iterator i = ((List) o).iterator(); i.hasNext();) {
				Object listMember = i.next();
				print(listMember, out, indentationLevel);
				out.println();
			}
		}

		else {
			// Recorded before the properties are printed, so a cycle leading back here prints a
			// ref instead of recursing.
			printed.add(o);
			/** An implementation of a class in the model */
			Class implementationClass = o.getClass();

			/** The interface associated with the implementation */
			Class iface = (Class) implementationToInterfaceMap
					.get(implementationClass);

			// Print the class name
			/** The name given to elements of this interface */
			String elementName = (String) interfaceToNameMap.get(iface);
			if (name == null)
				out.print(spacing + "<" + elementName + " ");
			else
				out.print(spacing + "<" + elementName + " name=\"" + name
						+ "\" ");

			Method methods[] = iface.getMethods();

			String propertySpacing = generateSpaces((indentationLevel + 1) * 2);
			// Getter "getFooBar" becomes property "fooBar", which parsing maps back to setFooBar.
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				String methodName = method.getName();

				/* Check if the method is a getter */
				if (methodIsGetter(method)) {
					/** The name of the current property */
					String propertyName = methodName.substring(3, 4)
							.toLowerCase()
							+ methodName.substring(4);
					Object propertyValue = method.invoke(o);
					// Inline types go into attributes. They are printed at level 0 so no spaces
					// precede the value inside the quotes.
					if (propertyCanBeInlined(propertyValue)) {
						out.print(propertyName + "=\"");
						print(propertyValue, out, 0);
						out.print("\" ");
					}
				}
			}
			// Attributes are written in the first pass while the start tag is still open. The
			// first nested property closes it with ">", and if none follows, the element ends as
			// "/>".
			boolean tagClosed = false;
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				String methodName = method.getName();

				/* Check if the method is a getter */
				if (methodIsGetter(method)) {
					/** The name of the current property */
					String propertyName = methodName.substring(3, 4)
							.toLowerCase()
							+ methodName.substring(4);
					Object propertyValue = method.invoke(o);
					// Null properties are skipped in both passes, so they are absent from the
					// output and their setters are not called on reload.
					if (propertyValue != null
							&& !propertyCanBeInlined(propertyValue)) {

						if (!tagClosed) {
							out.println(">");
							tagClosed = true;
						}
						out.println(propertySpacing + "<" + propertyName + ">");

						if (propertyValue instanceof List) {
							List l = (List) propertyValue;
							boolean firstElement = true;
							for (Iterator i2 = l.iterator(); i2.hasNext();) {
								// Numbers and booleans in a list share one line. Only the first is
								// indented and the rest follow after one space. For example, [1,
								// 2, 3] at level 0 prints "    1 2 3" and then a newline.
								Object p = i2.next();

								// Prepare for inlining of numbers and booleans
								if ((p instanceof Number || p instanceof Boolean)
										&& !firstElement)
									print(p, out, 0);
								else
									print(p, out, indentationLevel + 2);

								if ((p instanceof Number || p instanceof Boolean)
										&& i2.hasNext())
									out.print(" ");
								else
									out.println();

								firstElement = false;
							}
						}

						else if (propertyValue.getClass().isArray()) {
							int n = Array.getLength(propertyValue);
							for (int i2 = 0; i2 < n; i2++) {
								// Same one-line layout as for lists, using the index to find the
								// first and last element.
								Object p = Array.get(propertyValue, i2);
								// Prepare for inlining of numbers and booleans
								if ((p instanceof Number || p instanceof Boolean)
										&& i2 != 0)
									print(p, out, 0);
								else
									print(p, out, indentationLevel + 2);
								if ((p instanceof Number || p instanceof Boolean)
										&& i2 != n - 1)
									out.print(" ");
								else
									out.println();
							}
						} else {
							// A single nested object is printed one level inside the property tag.
							print(propertyValue, out, indentationLevel + 2);
							out.println();
						}

						out.println(propertySpacing + "</" + propertyName
								+ ">");
					}
				}
			}
			if (tagClosed)
				out.print(spacing + "</" + elementName + ">");
			else
				out.print("/>");
		}
	}

	private boolean propertyCanBeInlined(Object propertyValue) {
		return (propertyValue instanceof String
				|| propertyValue instanceof Number
				|| propertyValue instanceof Boolean
				|| propertyValue instanceof Tuple3f || propertyValue instanceof Tuple3d);
	}

	private boolean methodIsGetter(Method method) {
		String methodName = method.getName();
		// A method named exactly "get" is not treated as a getter.
		return (methodName.startsWith("get")
				&& methodName.length() > 3
				&& method.getParameterTypes().length == 0 && method
				.getReturnType() != void.class);
	}

	private String generateSpaces(int numSpaces) {
		StringBuffer b = new StringBuffer(numSpaces);
		b.setLength(numSpaces);
		for (int i = 0; i < numSpaces; i++)
			b.setCharAt(i, ' ');
		return b.toString();
	}

	/**
	 * This recursive method will find all of the named instances of classes
	 * under the element, and put them in an internal hash table.
	 * <p>
	 * The purpose is to allow the user to name an instance of a class, and then
	 * refer to that exact instance in another place of the file with a ref
	 * element. This allows objects with multiple or cyclic references to be
	 * parsed.
	 * <p>
	 * In the first parsing pass, this method finds the elements which have a
	 * "name" attribute and creates an empty Java object of the appropriate type.
	 * The Java object is then stored in a table keyed by its name. In the
	 * second parsing pass, all the parsing then proceeds as expected, except
	 * that references to these objects will be satisfied using the reference
	 * table. Thus, an element with a "ref" tag must match a named element
	 * somewhere in the parsed documents.
	 * 
	 * @param node
	 *            The current node being parsed.
	 */
	private void createNamedObjects(Element node)
			throws InstantiationException, IllegalAccessException {
		// A ref only points to a named object defined elsewhere and creates nothing.
		if (node.getNodeName().equals("ref"))
			return;

		if (node.hasAttribute("name")) {
			String name = node.getAttribute("name");

			/*
			 * Check if a name was previously already parsed. Names with the same
			 * name are not allowed.
			 */
			if (references.containsKey(name))
				throw new Error("Name " + name + " multiply defined");

			/* Get the name of the current XML element */
			String nodeName = node.getNodeName();

			/* Find interface for this element's name */
			Class objectInterface = getInterfaceFromNodeName(nodeName);

			Object object = createObjectFromInterface(objectInterface);

			references.put(name, object);
		}

		// Descends two levels at a time: children of an object element are property elements, and
		// their element children are nested objects. Named list members are therefore created here
		// too.
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node property = children.item(i);
			if (property.getNodeType() == Node.ELEMENT_NODE) {
				NodeList grandChildren = property.getChildNodes();
				for (int j = 0; j < grandChildren.getLength(); j++) {
					Node grandChild = grandChildren.item(j);
					if (grandChild.getNodeType() == Node.ELEMENT_NODE)
						createNamedObjects((Element) grandChild);
				}
			}
		}
	}

	/**
	 * Parses the next element in the file
	 * 
	 * @param node
	 *            The current node being parsed.
	 * @return An instance of the element just parsed
	 */
	private Object parseElement(Element node) throws IllegalAccessException,
			InstantiationException {
		Object object;

		/* Get the name of the current XML element */
		String nodeName = node.getNodeName();

		/*
		 * Check if this element is a reference to a named object. If so,
		 * return the referenced object
		 */
		if (nodeName.equals("ref")) {
			// A ref must name an object created in the first pass, otherwise an Error is raised.
			String name = node.getAttribute("name");

			object = references.get(name);
			if (object == null)
				throw new Error("Unresolved reference: " + name);

			return object;
		} else {
			if (node.hasAttribute("name")) {
				/*
				 * This object was already created in a preliminary pass. We got
				 * its name, just find its reference.
				 */
				String name = node.getAttribute("name");
				// The instance built in createNamedObjects is reused, so refs resolved earlier and
				// this element share one object.
				object = references.get(name);
			} else {
				/* Find interface for this element's name */
				Class objectInterface = getInterfaceFromNodeName(nodeName);

				object = createObjectFromInterface(objectInterface);
			}

			/* Properties can be in the attributes or in the element */
			NamedNodeMap attributes = node.getAttributes();
			// The name attribute arrives here as well, and setPropertyValue ignores it when no
			// setter exists. The DOM defines no attribute order, so setters should not depend on
			// being called in a particular order.
			for (int i = 0; i < attributes.getLength(); i++) {
				Node property = attributes.item(i);
				setPropertyValue(property, object);
			}

			// Attributes are applied before nested elements. Text and comment children are dropped
			// by setPropertyValue.
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node property = children.item(i);
				setPropertyValue(property, object);
			}

			return object;
		}
	}

	/**
	 * Parses a property and assigns it to the object's property
	 * 
	 * @param property
	 *            The property to be parsed
	 * @param object
	 *            The object in which this property is to be set
	 */
	private void setPropertyValue(Node property, Object object)
			throws IllegalAccessException, InstantiationException {
		ArrayList propertyParameters = new ArrayList();

		if (property.getNodeType() != Node.ELEMENT_NODE
				&& property.getNodeType() != Node.ATTRIBUTE_NODE)
			return;

		/** The name of the property */
		String propertyName = property.getNodeName();

		// Parse property for simple types. If it cannot be handled,
		// it is a complex type, so handle recursively
		Class implementationClass = object.getClass();

		/** The setter method associated with the current property */
		Method method = getSetterMethodFromPropertyName(propertyName,
				implementationClass);

		// Fail if there is no setter, unless the property is "name"
		if (method == null) {
			if (propertyName.equals("name"))
				return;
			throw new Error(implementationClass
					+ " does not have a setter for property \"" + propertyName
					+ "\"");
		}

		Class parameterTypes[] = method.getParameterTypes();
		if (parameterTypes.length != 1)
			throw new Error("Setter method for property \"" + propertyName
					+ "\" of " + "interface \"" + implementationClass
					+ "\" does not take exactly 1 parameter");

		Class parameterType = parameterTypes[0];

		// The text of a List declared with its element type, such as List<Integer>, is read as an
		// array of that type. A raw List has no element type, so its text is not read.
		Class textType = parameterType;
		Type genericType = method.getGenericParameterTypes()[0];
		Type elementType = genericType instanceof ParameterizedType
				? ((ParameterizedType) genericType).getActualTypeArguments()[0] : null;
		if (List.class.isAssignableFrom(parameterType) && elementType instanceof Class)
			textType = Array.newInstance((Class) elementType, 0).getClass();

		/** Was this parameter initialized locally or in a nested element tag */
		boolean alreadyParsed = false;

		// Element properties collect one value per nested object element, plus parsed text for
		// simple types. Whitespace text between nested elements yields null or an empty array of
		// objects from parseText, and is dropped.
		if (property.getNodeType() == Node.ELEMENT_NODE) {
			/* Check if there is any PCDATA in the property */
			NodeList parameters = property.getChildNodes();
			for (int j = 0; j < parameters.getLength(); j++) {
				Node parameter = parameters.item(j);

				if (parameter.getNodeType() == Node.ELEMENT_NODE) {
					/*
					 * In this branch of the if statement, we handle properties
					 * that contain nested objects defined in subelements
					 * (usually models).
					 */
					propertyParameters.add(parseElement((Element) parameter));
				}

				else if (parameter.getNodeType() == Node.TEXT_NODE) {
					/*
					 * Here, we test for simpel types represented as the PCDATA
					 * of the element
					 */
					/** The text of the parameter */
					String text = parameter.getNodeValue();
					/*
					 * Parse it accordingly, returned parsed object in output
					 * array. Apppend returned value because one property value
					 * may be represented by multiple XML Elements
					 */
					Object parsedValue = parseText(text, textType);
					// Blank text gives an empty array, which is dropped for arrays of objects:
					// their nested elements fill them below.
					if (parsedValue != null && (text.trim().length() > 0
							|| !(parsedValue instanceof Object[]))) {
						// The members of a List are collected, and fill the list below.
						if (textType != parameterType)
							propertyParameters.addAll(Arrays.asList((Object[]) parsedValue));
						else {
							propertyParameters.add(parsedValue);
							alreadyParsed = true;
						}
					}
				}
			}
		} else {
			// An attribute holds a single value. If parseText returns null for an unsupported
			// type, that null is still passed to the setter.
			if (property.getNodeType() == Node.ATTRIBUTE_NODE) {
				/* Test for values in the XML attributes */
				/** The text of this property */
				String text = property.getNodeValue();
				if (text != null) {
					propertyParameters.add(parseText(text, parameterType));
					alreadyParsed = true;
				}
			}
		}

		/*
		 * Store property value in temporary object to return. Use the Java
		 * reflection model to actually invoke the setter method.
		 */
		try {
			// Text values are passed as parsed. Values collected from nested elements are adapted
			// to the parameter type below.
			if (alreadyParsed) {
				method.invoke(object, propertyParameters.toArray());
			} else if (List.class.isAssignableFrom(parameterType)) {
				List l;
				// A parameter type that an ArrayList can fill, such as List, Collection or
				// ArrayList, gets an ArrayList. Any other List type is created through its public
				// no-argument constructor.
				if (parameterType.isAssignableFrom(ArrayList.class))
					l = new ArrayList();
				else
					l = (List) parameterType.newInstance();
				l.addAll(propertyParameters);
				method.invoke(object, l);
			} else if (parameterType.isArray()) {
				// Nested element values are copied into an array of the declared component type.
				// The result is cast to Object[], so the component is expected to be a reference
				// type.
				Object[] arrayParameter = (Object[]) Array.newInstance(
						parameterType.getComponentType(),
						propertyParameters.size());
				propertyParameters.toArray(arrayParameter);
				method.invoke(object, new Object[] { arrayParameter });
			} else if (!propertyParameters.isEmpty())
				// An empty element leaves a single-valued property without a value.
				method.invoke(object, propertyParameters.toArray());
		} catch (InvocationTargetException e) {
			// An exception thrown by the setter is reported, and parsing continues with the next
			// property.
			System.out.println("Error while setting property " + propertyName);
			e.getCause().printStackTrace();
		}
	}

	/**
	 * Parses a simple property and returned the value represented by the
	 * property.
	 * 
	 * @param s
	 *            string to parse
	 * @param asType
	 *            the type to parse the string as
	 * @return parsed object, or null if the type is not supported
	 * 
	 */
	private Object parseText(String s, Class asType)
			throws IllegalAccessException, InstantiationException {
		// Null text yields null, the same result as an unsupported type.
		if (s == null)
			return null;

		// Convert the string according to the requested type
		if (asType == String.class)
			return s;
		else if (asType == Byte.class
				|| asType == Byte.TYPE)
			return new Byte(s);
		else if (asType == Short.class
				|| asType == Short.TYPE)
			return new Short(s);
		else if (asType == Integer.class
				|| asType == Integer.TYPE)
			return new Integer(s);
		else if (asType == Long.class
				|| asType == Long.TYPE)
			return new Long(s);
		else if (asType == Float.class
				|| asType == Float.TYPE)
			return new Float(s);
		else if (asType == Double.class
				|| asType == Double.TYPE)
			return new Double(s);
		else if (asType == Boolean.class
				|| asType == Boolean.TYPE)
			return new Boolean(s);

		else if (Tuple3d.class.isAssignableFrom(asType)) {
			/*
			 * Handles Vector3d, Point3d, etc, by calling the empty constructor
			 * and assigning the three coordinates
			 */
			StringTokenizer tokenizer = new StringTokenizer(s);
			// Needs three whitespace-separated tokens. Fewer tokens throw NoSuchElementException,
			// and extra ones are ignored. For example, "2 2 5" gives x=2, y=2, z=5.
			Tuple3d newTuple = (Tuple3d) asType.newInstance();
			newTuple.x = (new Double(tokenizer.nextToken())).doubleValue();
			newTuple.y = (new Double(tokenizer.nextToken())).doubleValue();
			newTuple.z = (new Double(tokenizer.nextToken())).doubleValue();
			return newTuple;
		} else if (Tuple3f.class.isAssignableFrom(asType)) {
			/*
			 * Handles Vector3f, Point3f, etc, by calling the empty constructor
			 * and assigning the three coordinates
			 */
			StringTokenizer tokenizer = new StringTokenizer(s);
			Tuple3f newTuple = (Tuple3f) asType.newInstance();
			newTuple.x = (new Float(tokenizer.nextToken())).floatValue();
			newTuple.y = (new Float(tokenizer.nextToken())).floatValue();
			newTuple.z = (new Float(tokenizer.nextToken())).floatValue();
			return newTuple;
		} else if (asType.isArray()) {
			/*
			 * Parse the text assuming it is an array of values
			 */
			Class componentType = asType.getComponentType();
			StringTokenizer tokenizer = new StringTokenizer(s);
			List parsedObjects = new ArrayList();

			if (Tuple3d.class.isAssignableFrom(componentType)) {
				/*
				 * Parse arrays of Vector3d, Point3d, etc, by calling the empty
				 * constructor and assigning the three coordinates
				 */
				while (tokenizer.hasMoreElements()) {
					// Tokens are consumed three at a time, so "0 0 1 1 0 0" yields two tuples. A
					// token count not divisible by three throws NoSuchElementException.
					Tuple3d newTuple = (Tuple3d) componentType.newInstance();
					newTuple.x = (new Double(tokenizer.nextToken()))
							.doubleValue();
					newTuple.y = (new Double(tokenizer.nextToken()))
							.doubleValue();
					newTuple.z = (new Double(tokenizer.nextToken()))
							.doubleValue();
					parsedObjects.add(newTuple);
				}
			} else if (Tuple3f.class.isAssignableFrom(componentType)) {
				/*
				 * Handles Vector3f, Point3f, etc, by calling the empty
				 * constructor and assigning the coordinates
				 */
				while (tokenizer.hasMoreElements()) {
					Tuple3f newTuple = (Tuple3f) componentType.newInstance();
					newTuple.x = (new Float(tokenizer.nextToken()))
							.floatValue();
					newTuple.y = (new Float(tokenizer.nextToken()))
							.floatValue();
					newTuple.z = (new Float(tokenizer.nextToken()))
							.floatValue();
					parsedObjects.add(newTuple);
				}
			} else {

				/*
				 * handle simple types by recursively calling this methods for
				 * each token in the string
				 */
				while (tokenizer.hasMoreElements()) {
					// Each token is parsed separately as the component type. For example, "1 2 3"
					// for int[] gives three Integers.
					String token = tokenizer.nextToken();
					Object parsedObject = parseText(token, componentType);
					parsedObjects.add(parsedObject);
				}
			}

			/*
			 * Use reflection to copy the array List to the new array. This
			 * allows setting the property using reflection
			 */
			Object newArray = Array.newInstance(componentType, parsedObjects
					.size());

			// Array.set unwraps boxed values when the component type is primitive, so an int[]
			// receives plain ints.
			int index = 0;
			for (Iterator i = parsedObjects.iterator(); i.hasNext();) {
				Object o = i.next();
				Array.set(newArray, index, o);
				index++;
			}

			return newArray;
		}

		// Any other type is not simple. Callers treat null as meaning no value was parsed.
		return null;
	}

	private Method getSetterMethodFromPropertyName(String propertyName,
			Class implementationClass) {
		// Property "fooBar" maps to setFooBar, mirroring how print derives property names from
		// getters.
		String methodName = "set" + propertyName.substring(0, 1).toUpperCase()
				+ propertyName.substring(1);
		// Searches the class passed in, which is the implementation class. The first method with
		// the matching name is returned regardless of its parameters, and getMethods returns
		// methods in no particular order.
		Method[] methods = implementationClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			if (method.getName().equals(methodName))
				return method;
		}
		return null;
	}

	private Class getInterfaceFromNodeName(String nodeName) {
		Class objectInterface = (Class) nameToInterfaceMap.get(nodeName);
		// Both parsing passes reach unknown tags through here.
		if (objectInterface == null)
			throw new Error("There is no interface associated"
					+ " with element " + nodeName);
		return objectInterface;
	}

	/**
	 * This method creates an empty object of the specified interface. If an
	 * implementation has been assigned to the interface, calls that
	 * implementation's empty constructor.
	 * 
	 * @param iface
	 *            The interface of the object to create
	 * @return The object which was just created, of the appropriate Java class
	 */
	private Object createObjectFromInterface(Class iface)
			throws IllegalAccessException {
		/** The class associated with this interface */
		Class c = (Class) interfaceToImplemantationMap.get(iface);
		// Every interface used in a parsed file needs an implementation registered through
		// setImplementation.
		if (c == null)
			throw new Error(
					"There is no implementation class assigned for "
							+ iface.getName());

		try {
			return c.newInstance();
		} catch (InstantiationException e) {
			throw new Error("Could not create an instance of " + c
					+ " . A public no-argument constructor is needed", e);
		} catch (IllegalAccessException e) {
			throw new Error("Could not create an instance of " + c
					+ " . A public no-argument constructor is needed", e);
		}
	}

	/**
	 * Sets the name of the element tag which represents classes that implement
	 * a given interfaces. Classes implementing the specified interface are to
	 * be named by the specified name.
	 * 
	 * @param iface
	 *            The interface for objects represented by the XML element
	 * @param name
	 *            The XML tag name for elements that represent objects that
	 *            implement <tt>iface</tt>
	 */
	public void setName(Class iface, String name) {
		// Several tag names may map to one interface for parsing. Printing uses the name set last.
		nameToInterfaceMap.put(name, iface);
		interfaceToNameMap.put(iface, name);
	}

	/**
	 * Sets the class that implements a given interfaces. This implementation
	 * must contain a public, empty constructore so the parser may instantiate
	 * new, empty objects of these class.
	 * <p>
	 * If no name has been previously associated with this interface, a default
	 * name is associated with it. A default XML tag name is assigned, consiting
	 * of the class' name, without the package prefix, in lower case (i.e.
	 * "javax.vecmath.Vector3f" becomes "vector3f".
	 * 
	 * @param iface
	 *            A Java interface
	 * @param implementation
	 *            A class that implemingt he interface
	 */
	public void setImplementation(Class iface, Class implementation) {
		// Only the type relation is checked here. The public no-argument constructor is needed
		// only when an object is created.
		if (!iface.isAssignableFrom(implementation))
			throw new Error(implementation.getName() + " does not implement "
					+ iface.getName());
		interfaceToImplemantationMap.put(iface, implementation);
		// A default tag is added only when the interface has no name yet, so call setName first to
		// choose another. Calling setName later adds a second tag: both parse to this interface,
		// and the later one is used for printing.
		if (!nameToInterfaceMap.containsValue(iface)) {
			String fullClassname = iface.getName();
			// For example, "javax.vecmath.Vector3f" becomes "vector3f".
			String defaultName = fullClassname.substring(fullClassname
					.lastIndexOf(".") + 1).toLowerCase();
			setName(iface, defaultName);
		}
	}
}
