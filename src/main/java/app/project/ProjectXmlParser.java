/*
 * Reads the project XML files with SAX. It builds a ContainerNode tree from data and project
 * files, and a SystemDefinition of properties and types from system.xml. The inSystem and
 * inProject flags pick which element handling runs, and all parse state lives in fields shared
 * across calls. parseProjectDirectory reads system.xml before data.xml, so each data Container and
 * Property can be matched against the type and property templates just loaded.
 * collectMatchingNodes is a separate static helper that searches a finished tree by class.
 */
package app.project;

import android.util.Log;

import app.project.Property.PropertyType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ProjectXmlParser extends DefaultHandler implements NodeFactory {

	/**
	 * The caller's factory is asked first for each Container. When it returns null, this class's
	 * own createNode is used instead.
	 */
	private NodeFactory factory;

	public ProjectXmlParser(NodeFactory nodeFactory) {
		factory = nodeFactory;
	}

	/**
	 * Walks the tree depth-first, adding each node before its children. Hidden nodes are never
	 * attached to a parent during parsing, so they and their subtrees are not found here.
	 */
	private static void addMatchingNodes(ContainerNode node, ArrayList results, Class clazz) {
		if (node == null || results == null) {
			return;
		}
		if (clazz.isInstance(node)) {
			results.add(clazz.cast(node));
		}
		if (node.getChildren() != null && node.getChildren().size() > 0) {
			for (ContainerNode snode : (ArrayList<ContainerNode>) node.getChildren()) {
				addMatchingNodes(snode, results, clazz);
			}
		}
	}

	/**
	 * For a Project root with two plain ContainerNode children, passing ContainerNode.class gives
	 * all three nodes in document order, and passing Project.class gives only the root.
	 */
	public static <T> ArrayList<T> collectMatchingNodes(ContainerNode root, Class<T> clazz) {
		ArrayList results = new ArrayList();
		addMatchingNodes(root, results, clazz);
		return results;
	}

	/**
	 * A Type attribute of DropZone makes a DropZoneProperty. Any other Type, or none, makes a
	 * plain Property. Attributes are matched by local name, and unrecognised ones are ignored.
	 */
	private Property parseProperty(Attributes attributes) {
		Property property;
		String type;
		Map attr = new HashMap();
		type = attributes.getValue("Type");
		if (type != null && type.equals("DropZone"))
			property = new DropZoneProperty();
		else
			property = new Property();
		for (int i = 0; i < attributes.getLength(); i++) {
			String aname = attributes.getLocalName(i);
			String val = attributes.getValue(i);
			if (aname.equals("Name"))
				property.setName(val);
			else if (aname.equals("Title"))
				property.setTitle(val);
			else if (aname.equals("Description"))
				property.setDescription(val);
			else if (aname.equals("Type"))
				property.setType(parsePropertyType(val));
			else if (aname.equals("DefaultValue"))
				property.setDefaultValue(val);
			else if (aname.equals("MinLength") || aname.equals("MaxLength")
					|| aname.equals("Regex") || aname.equals("Filter") || aname.equals("Text"))
				attr.put(aname, val);
			else if (aname.equals("Target"))
				property.setTarget(val);
		}
		if (property.getType() == PropertyType.Unknown) {
		}
		// The five constraint attributes replace the property's own map only when at least one was
		// present.
		if (attr.size() > 0)
			property.setAttributes(attr);
		return property;
	}

	/**
	 * Matching is exact and case-sensitive. Any other string, such as "string", gives null rather
	 * than Unknown.
	 */
	private PropertyType parsePropertyType(String val) {
		if (val.equals("String"))
			return PropertyType.String;
		if (val.equals("DropZone"))
			return PropertyType.DropZone;
		if (val.equals("Boolean"))
			return PropertyType.Boolean;
		if (val.equals("Integer"))
			return PropertyType.Integer;
		if (val.equals("Color"))
			return PropertyType.Color;
		if (val.equals("Text"))
			return PropertyType.Text;
		if (val.equals("Target"))
			return PropertyType.Target;
		if (val.equals("Information"))
			return PropertyType.Information;
		if (val.equals("SingleSelection"))
			return PropertyType.SingleSelection;
		if (val.equals("Password"))
			return PropertyType.Password;
		return null;
	}

	/**
	 * Gives a Project for "Project" and a plain ContainerNode for any other type, never null.
	 */
	public ContainerNode createNode(String type) {
		if (type.equals("Project"))
			return new Project();
		return new ContainerNode();
	}
	
	/**
	 * System-mode state. currentType is set while inside a top-level Type element, and
	 * currentNestedType while inside a Type element within it. typeProperties and nestedTypes
	 * collect children of currentType until its end tag.
	 */
	private boolean inSystem;
	private SystemDefinition systemDefinition;
	private ArrayList systemProperties;
	private ArrayList systemTypes;
	private TypeDefinition currentType;
	private TypeDefinition currentNestedType;
	private ArrayList typeProperties;
	private ArrayList nestedTypes;

	/**
	 * Project-mode state. nodeStack mirrors the open Container elements, with currentNode on top.
	 * rootNode is the first Container seen.
	 */
	private boolean inProject;
	private ContainerNode rootNode;
	private Stack nodeStack;
	private ContainerNode currentNode;
	/**
	 * In system mode, each nested-type placeholder is swapped for the full definition of the same
	 * name from systemTypes, taking the first match. Names with no match are dropped. For example,
	 * type A nesting [B, X], with only A and B defined, ends with A's nested types as [B]. Lists
	 * become arrays only when non-empty, so otherwise the definition keeps null.
	 */
	public void endDocument() {
		if (inProject) {
			currentNode = null;
			nodeStack = null;
		} else if (inSystem) {
			// resolve nested types to real types
			for (TypeDefinition type: (ArrayList<TypeDefinition>)systemTypes) {
				if (type.getNestedTypes() == null)
					continue;
				ArrayList<TypeDefinition> nestedTypes = new ArrayList<TypeDefinition>();
				for (TypeDefinition nestedType: type.getNestedTypes()) {
					for (TypeDefinition availableType: (ArrayList<TypeDefinition>)systemTypes) {
						if (nestedType.getName().equals(availableType.getName())) {
							nestedTypes.add(availableType);
							break;
						}
					}
				}
				type.setNestedTypes(nestedTypes.toArray(new TypeDefinition[] {}));
			}
			if (systemProperties.size() > 0)
				systemDefinition.setProperties((Property[]) systemProperties.toArray(new Property[] {}));
			if (systemTypes.size() > 0)
				systemDefinition.setTypes((TypeDefinition[]) systemTypes.toArray(new TypeDefinition[] {}));
			systemProperties = null;
			systemTypes = null;
		}
	}
	
	/**
	 * Elements are matched by local name. Closing a nested Type clears only currentNestedType.
	 * Closing a top-level Type stores its buffers on currentType and resets the buffers for the
	 * next Type.
	 */
	public void endElement(String uri, String name, String qName) {
		if (name.equals("Container")) {
			nodeStack.pop();
			// After the root Container closes, the stack is empty and currentNode becomes null.
			currentNode = nodeStack.empty() ? null : (ContainerNode) nodeStack.peek();
		} else if (name.equals("Type")) {
			if (currentNestedType == null) {
				if (nestedTypes.size() > 0)
					currentType.setNestedTypes((TypeDefinition[]) nestedTypes.toArray(new TypeDefinition[] {}));
				if (typeProperties.size() > 0)
					currentType.setProperties((Property[]) typeProperties.toArray(new Property[] {}));
				nestedTypes = null;
				typeProperties = null;
				currentType = null;
			} else
				currentNestedType = null;
		}		
	}
	
	/**
	 * Returns null if the file is missing. On a parse error it logs and still returns rootNode as
	 * it stands, which may be a partly built tree, or null if the error came before the first
	 * container.
	 */
	public ContainerNode parseXmlFile(File xmlFile) {
		if (!xmlFile.exists())
			return null;
		// Switches to project mode and clears the root. systemDefinition is left as it is, so a
		// definition from an earlier parseSystemXml still supplies types and property templates
		// here.
		inSystem = false;
		inProject = true;
		rootNode = null;
		String msg = "sax parse io error";
		Exception exc = null;
		try {
			SAXParser parser = newParser();
			XMLReader reader = parser.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(this);
			// The stream is closed whether or not parsing throws.
			try (FileInputStream in = new FileInputStream(xmlFile)) {
				reader.parse(new InputSource(in));
			}
			return rootNode;
		} catch (ParserConfigurationException pce) {
			exc = pce;
			msg = "sax parse error";
		} catch (SAXException se) {
			exc = se;
			msg = "sax error";
		} catch (IOException ioe) {
			exc = ioe;
		}
		// Only a catch reaches this point, so exc is always set.
		Log.e("SAX XML", msg, exc);
		return rootNode;
	}

	/**
	 * The handler reads each element's and attribute's local name, which a SAX parser reports only
	 * with namespace processing on.
	 */
	private static SAXParser newParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newSAXParser();
	}

	/**
	 * With these features off, the parser does not pull in external entities while reading a
	 * document.
	 */
	private static void disableExternalEntities(XMLReader reader) {
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException ignored) {
			// the parser does not support these features
		}
	}
	
	private Project project;

	/**
	 * data.xml is read last so it sees the freshly read system definition. project.xml is read
	 * with whatever systemDefinition the parser already holds, which is none on a new parser. The
	 * result is the data.xml tree, or null if that file is missing.
	 */
	public ContainerNode parseProjectDirectory(File projectDirName) {
		project = parseProjectXml(new File(projectDirName, "project.xml"));

		// A missing system.xml yields null here, clearing any definition from an earlier call.
		systemDefinition = parseSystemXml(new File(projectDirName, "system.xml"));
		
		return parseXmlFile(new File(projectDirName, "data.xml"));
	}
	
	public Project parseProjectXml(File projectXmlFile) {
	    if (!projectXmlFile.exists())
	    	return null;
	    NodeFactory oldFactory = factory;
	    // This parser's own createNode is swapped in so that a Container of Type Project becomes a
	    // Project. The cast requires the root Container to have that type.
	    factory = this;
	    Project result = (Project)parseXmlFile(projectXmlFile);
	    factory = oldFactory;
	    return result;
	}

	public SystemDefinition parseSystemXml(File systemXmlFile) {
		if (!systemXmlFile.exists())
			return null;
		inSystem = true;
		inProject = false;
		// Each call starts a new definition. Properties and types are copied into it only in
		// endDocument.
		systemDefinition = new SystemDefinition();
		String msg = "sax parse io error";
		Exception exc = null;
		try {
			SAXParser parser = newParser();
			XMLReader reader = parser.getXMLReader();
			disableExternalEntities(reader);
			reader.setContentHandler(this);
			try (FileInputStream in = new FileInputStream(systemXmlFile)) {
				reader.parse(new InputSource(in));
			}
			return systemDefinition;
		} catch (ParserConfigurationException pce) {
			exc = pce;
			msg = "sax parse error";
		} catch (SAXException se) {
			exc = se;
			msg = "sax error";
		} catch (IOException ioe) {
			exc = ioe;
		}
		Log.e("SAX XML", msg, exc);
		return systemDefinition;
	}

	public void startDocument() {
		if (inProject) {
			nodeStack = new Stack();
			currentNode = null;
		}
		else if (inSystem) {
			systemProperties = new ArrayList();
			systemTypes = new ArrayList();
		}
	}
	
	/**
	 * A NumberFormatException from IdDB, Version or the DropZone sizes is not among the caught
	 * exceptions, so it leaves parseXmlFile or parseSystemXml uncaught.
	 */
	public void startElement(String uri, String name, String qName, Attributes attributes) {
		if (name.equals("Container")) {
			String type = attributes.getValue("Type");
			ContainerNode child = factory.createNode(type);
			if (child == null)
				child = createNode(type);
			// The node takes the first system type with the same name. Without one, a name-only
			// TypeDefinition is made, so every parsed node ends with a non-null type.
			if (systemDefinition != null && systemDefinition.getTypes() != null) {
				for (TypeDefinition tdef: systemDefinition.getTypes()) {
					if (tdef.getName().equals(type)) {
						child.setType(tdef);
						break;
					}
				}
			}
			if (child.getType() == null) {
				TypeDefinition tdef = new TypeDefinition();
				tdef.setName(type);
				child.setType(tdef);
			}
			for (int i = 0; i < attributes.getLength(); i++) {
				String aname = attributes.getLocalName(i);
				String val = attributes.getValue(i);
				if (aname.equals("Type"))
					continue;
				if (aname.equals("Id"))
					child.setId(val);
				else if (aname.equals("IdDB"))
					child.setIdDb(Integer.parseInt(val));
				else if (aname.equals("Version"))
					child.setVersion(Double.parseDouble(val));
				else if (aname.equals("IsHidden"))
					child.setHidden(val != null && val.equals("1"));
				else if (aname.equals("Title"))
					child.setTitle(val);
			}
			// Only the first Container seen becomes the root. Nested ones attach to the Container
			// above them.
			if (currentNode == null)
				rootNode = child;
			else {
				// A hidden node is still pushed, so its own children and properties attach to it.
				// Being unattached itself, that whole subtree is unreachable from the root.
				if (!child.isHidden()) {
					currentNode.getChildren().add(child);
					child.setParent(currentNode);
				}
			}
			nodeStack.push(child);
			currentNode = child;
		} else if (name.equals("Property")) {
			// A Property anywhere inside a Type, including inside a nested Type, belongs to
			// currentType. Otherwise it is system-wide.
			if (inSystem) {
				if (currentType != null)
					typeProperties.add(parseProperty(attributes));
				else
					systemProperties.add(parseProperty(attributes));		
			} else if (inProject) {
				String aname = attributes.getValue("Name");
				String val = attributes.getValue("Value");
				// With no system definition, every property is kept as a plain name and value in
				// the node's list.
				if (systemDefinition == null)
				{
				    Property property = new Property();
				    property.setName(aname);
				    property.setValue(val);
				    currentNode.getProperties().add(property);
	    			return;
				}
			    boolean found = false;
			    Property[] properties = systemDefinition.getProperties();
			    // The loop does not stop at the first match. Each template with the same name adds
			    // its own property to the node.
			    if (properties != null) for (Property template: properties) {
			    	if (template.getName().equals(aname)) {
			    		found = true;
			    		// Only the index and the DropZone subclass come from the template. The
			    		// title, type and attributes do not.
			    		Property property = template instanceof DropZoneProperty ? new DropZoneProperty() : new Property();
			    		property.setIndex(template.getIndex());
			    		property.setName(aname);
			    		property.setValue(val);
			    		if (property instanceof DropZoneProperty) {
			    		    DropZoneProperty zone = (DropZoneProperty)property;
			    		    // Lowercased with a fixed locale, then split at the last dot:
			    		    // "Clip.Final.MP4" gives "clip.final" and "mp4". A value without a dot is all
			    		    // base name, and a missing value counts as empty.
			    		    zone.setValue(val == null ? "" : val.toLowerCase(Locale.GERMANY));
			    		    int dot = zone.getValue().lastIndexOf('.');
			    		    zone.setBaseName(dot < 0 ? zone.getValue() : zone.getValue().substring(0, dot));
			    		    zone.setExtension(dot < 0 ? "" : zone.getValue().substring(dot + 1));
                            zone.setMediaType(attributes.getValue("MediaType"));
			    		    String size = attributes.getValue("Size");
			    		    // Size, Length, Width and Height stay 0 when absent.
			    		    if (size != null)
			    		    	zone.setSize(Integer.parseInt(size));
			    		    String length = attributes.getValue("Length");
			    		    if (length != null)
			    		    	zone.setLength(Integer.parseInt(length));
			    		    String width = attributes.getValue("Width");
			    		    if (width != null)
			    		    	zone.setWidth(Integer.parseInt(width));
			    		    String height = attributes.getValue("Height");
			    		    if (height != null)
			    		    	zone.setHeight(Integer.parseInt(height));
			    		}
			    		currentNode.getProperties().add(property);
			    	}
			    }
			    // Names with no template go into the node's property cache through setProperty.
			    // That call fires a change event, and it stores nothing when the value is null and
			    // the name had no value before.
			    if (!found)
			    	currentNode.setProperty(aname, val);
			}
		} else if (name.equals("Type")) {
			if (currentType == null) {
				nestedTypes = new ArrayList();
				typeProperties = new ArrayList();
				currentType = new TypeDefinition();
				// Types are added when they open, so systemTypes keeps document order.
				systemTypes.add(currentType);
				currentType.setName(attributes.getValue("Name"));
				currentType.setTitle(attributes.getValue("Title"));
				currentType.setIcon(attributes.getValue("Icon"));
				currentType.setDescription(attributes.getValue("Description"));
			} else {
				// Nested types are name-only placeholders until endDocument resolves them.
				currentNestedType = new TypeDefinition();
				nestedTypes.add(currentNestedType);
				currentNestedType.setName(attributes.getValue("Name"));
			}
		}
	}

}
