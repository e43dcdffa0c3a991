/*
 * Builds a small product in an in-memory Context and prints what ENODOJobCompletionServices
 * answers about several of its objects. It also prints the master and visu descriptors split out
 * of a two-entry stream descriptor list. createProduct declares the type hierarchy first, then the
 * objects, then each object's attributes, interfaces and connections. Every later call reads the
 * objects back through select expressions on that Context. The tests reuse the same product as
 * their starting point.
 */
package com.lanvebex.donavservices;

import matrix.db.Context;

/**
 * Does the host's part: fills a Context with a small product, then asks each job about it and
 * prints the answers.
 */
public class JobCompletionExample {

	/**
	 * A SOLIDWORKS family (model-1 with member-1 and member-2, each with a 3DPart representation),
	 * a V5 part supply v5-part, a document doc-1 and a drawing drawing-1.
	 */
	public static Context createProduct() {
		// Each type maps to its parent, and a type.kindof select walks this chain, so VPMReference
		// counts as a PLMCoreReference and Document as a DOCUMENTS.
		Context context = new Context();
		context.addType("PLMCoreReference", null);
		context.addType("VPMReference", "PLMCoreReference");
		context.addType("PLMCoreRepReference", null);
		context.addType("VPMRepReference", "PLMCoreRepReference");
		context.addType("XCADModelRepReference", "PLMCoreRepReference");
		context.addType("Drawing", "PLMCoreRepReference");
		context.addType("DOCUMENTS", null);
		context.addType("Document", "DOCUMENTS");

		context.addObject("model-1", "XCADModelRepReference");
		// setAttribute and addInterface look up the maps that addObject creates, so each object
		// must be added before it gets attributes or interfaces, or those calls fail with a
		// NullPointerException.
		for (String member : new String[] { "member-1", "member-2" }) {
			context.addObject(member, "VPMReference");
			// The persistency type SLDPRT is what getSourceFormat returns for member-1, and the
			// file name keeps its comma as one field.
			addRepresentation(context, member, member + "-rep", "3DPart", "SDv2(1,'','SWXPart','w','s','SLDPRT','" + member + ",rev A.SLDPRT')");
			context.addInterface(member, "XCADItemExtension");
			context.addInterface(member, "XCADExtension");
			context.setAttribute(member, "XCADExtension.V_CADOrigin", "SOLIDWORKS");
			context.addInterface(member + "-rep", "XCADRepExtension");
			context.setAttribute(member + "-rep", "XCADRepExtension.V_CADFileOrigin", "SOLIDWORKS");
			// This XCADItem connection from the model to the member makes member-1 report as part
			// of a family, with model-1 as its model, and makes GetFamilyIds(model-1) list both
			// members.
			context.connect("XCADItem", "model-1", member);
		}
		// The tests show isPartSupplyComponent is true for this reference and its representation,
		// and false once the representation gains the COEXISTENCEV5NativeExtension interface.
		context.addObject("v5-part", "VPMReference");
		addRepresentation(context, "v5-part", "v5-part-rep", "3DPart", "SDv1(1,'CATIAV5INV6','CATPart','w','CATPart','housing.CATPart')");

		// The document carries its descriptor directly and has no representation, so
		// getRepresentation returns the document itself.
		context.addObject("doc-1", "Document");
		context.setAttribute("doc-1", "StreamDescriptors", "SDv1(1,'','pdf','w','pdf','spec.pdf')");
		// With no attributes or connections, the drawing is reported as not in a family, with CAD
		// origin "3DEXPERIENCE".
		context.addObject("drawing-1", "Drawing");
		return context;
	}

	/**
	 * Adds a representation with the given usage and stream descriptors to a reference.
	 */
	static void addRepresentation(Context context, String refId, String repId, String usage, String streamDescriptors) {
		// The usage set here drives which representation is chosen when a reference has several.
		context.addObject(repId, "VPMRepReference");
		context.setAttribute(repId, "PLMEntity.V_usage", usage);
		context.setAttribute(repId, "StreamDescriptors", streamDescriptors);
		// The connection runs from the reference to the representation, and selects that follow it
		// return results in connection order.
		context.connect("VPMRepInstance", refId, repId);
	}

	public static void main(String[] args) throws Exception {
		ENODOJobCompletionServices services = new ENODOJobCompletionServices(createProduct());

		System.out.println("IsPartOfFamily(member-1-rep) = " + services.IsPartOfFamily("member-1-rep"));
		System.out.println("GetModelIdentifier(member-1-rep) = " + services.GetModelIdentifier("member-1-rep"));
		System.out.println("getCADOrigin(member-1-rep) = " + services.getCADOrigin("member-1-rep"));
		System.out.println("GetFamilyIds(model-1) = " + services.GetFamilyIds("model-1"));
		// The tests show a member counts as processed only after GetFamilyIds has run on its
		// model, so swapping this line with the one above would print false.
		System.out.println("IsFamilyAlreadyProcessed(member-2) = " + services.IsFamilyAlreadyProcessed("member-2"));
		System.out.println("IsPartOfFamily(drawing-1) = " + services.IsPartOfFamily("drawing-1")
				+ ", getCADOrigin(drawing-1) = " + services.getCADOrigin("drawing-1"));
		System.out.println("getSourceFormat(member-1) = " + services.getSourceFormat("member-1"));
		System.out.println("getRepInterfaces(member-1-rep) = " + services.getRepInterfaces("member-1-rep"));
		System.out.println("getSourceFormat(doc-1) = " + services.getSourceFormat("doc-1"));
		System.out.println("isPartSupplyComponent(v5-part) = " + services.isPartSupplyComponent("v5-part")
				+ ", isPartSupplyComponent(member-1) = " + services.isPartSupplyComponent("member-1"));
		System.out.println("getRepresentation(v5-part) = " + services.getRepresentation("v5-part")
				+ ", getRepresentation(doc-1) = " + services.getRepresentation("doc-1"));
		// The entries are separated by ':', and the format 1 entry becomes the master while the
		// format 2 entry becomes the visu.
		StreamDescriptorList streamDescriptors = new StreamDescriptorList(
				"SDv1(1,'','pdf','w','pdf','spec.pdf'):SDv1(2,'','jpg','w','jpg','spec.jpg')");
		System.out.println("master stream = " + streamDescriptors.getMasterSD() + ", visu stream = " + streamDescriptors.getVisuSD());
	}
}
