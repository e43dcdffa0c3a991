/*
 * Each test starts from a fresh product built by JobCompletionExample.createProduct and a new
 * ENODOJobCompletionServices over it. Because of this, state cached by one test, such as members
 * marked processed by GetFamilyIds, never carries into another. Tests add objects to _context
 * after the services are built, and the assertions show the services see those objects. The tests
 * cover family membership, CAD origin, source format, representation choice, part-supply detection
 * and the answers given for unknown ids.
 */
package com.lanvebex.donavservices;

import static com.lanvebex.donavservices.JobCompletionExample.addRepresentation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the jobs on the example's product, with the extra objects each rule needs.
 */
class ENODOJobCompletionServicesTest {

	/**
	 * Kept so a test can add objects to the same database the services read.
	 */
	private Context _context;
	private ENODOJobCompletionServices _services;

	@BeforeEach
	void createServices() {
		_context = JobCompletionExample.createProduct();
		_services = new ENODOJobCompletionServices(_context);
	}

	/**
	 * Adds a reference with a representation for each usage, whose source format is the usage.
	 */
	private void addReference(String refId, String... repUsages) {
		// Each representation id is refId-usage, and its persistency type is the usage. For
		// example, addReference("ambiguous", "SIMShape", "3DShape") creates ambiguous-SIMShape and
		// ambiguous-3DShape, so the source format shows which representation was chosen.
		_context.addObject(refId, "VPMReference");
		for (String usage : repUsages)
			addRepresentation(_context, refId, refId + "-" + usage, usage, "SDv1(1,'','x','w','" + usage + "','a')");
	}

	@Test
	void familyMemberReferenceIsPartOfFamily() throws Exception {
		assertTrue(_services.IsPartOfFamily("member-1"));
		assertEquals(Map.of("model-1", "XCADModelRepReference"), _services.GetModelIdentifier("member-1"));
		assertEquals("SOLIDWORKS", _services.getCADOrigin("member-1"));

		assertFalse(_services.IsPartOfFamily("drawing-1"));
		assertEquals("3DEXPERIENCE", _services.getCADOrigin("drawing-1"));

		// Unlike the SOLIDWORKS members, creo-1 is connected to its model yet is first reported as
		// outside any family, with an empty model map, while its CAD origin is still read.
		_context.addObject("creo-model", "XCADModelRepReference");
		_context.addObject("creo-1", "VPMReference");
		_context.addInterface("creo-1", "XCADItemExtension");
		_context.setAttribute("creo-1", "XCADExtension.V_CADOrigin", "CREO");
		_context.connect("XCADItem", "creo-model", "creo-1");
		assertFalse(_services.IsPartOfFamily("creo-1"));
		assertEquals("CREO", _services.getCADOrigin("creo-1"));
		assertTrue(_services.GetModelIdentifier("creo-1").isEmpty());
		// GetFamilyIds links the member to the model, which the cache answers from afterwards.
		_services.GetFamilyIds("creo-model");
		assertTrue(_services.IsPartOfFamily("creo-1"));
	}

	@Test
	void familyMemberRepresentationLeadsToItsReference() throws Exception {
		assertTrue(_services.IsPartOfFamily("member-1-rep"));
		assertEquals(Map.of("model-1", "XCADModelRepReference"), _services.GetModelIdentifier("member-1-rep"));
		assertEquals("SOLIDWORKS", _services.getCADOrigin("member-1-rep"));
		// Before GetFamilyIds runs, no member counts as processed, even a known one.
		assertFalse(_services.IsFamilyAlreadyProcessed("member-1-rep"));
		_services.GetFamilyIds("model-1");
		assertTrue(_services.IsFamilyAlreadyProcessed("member-1-rep"));
	}

	@Test
	void familyIdsMarkTheMembersProcessed() throws Exception {
		// Keys are physical ids and values are type names.
		assertEquals(Map.of("member-1", "VPMReference", "member-2", "VPMReference"), _services.GetFamilyIds("model-1"));
		assertTrue(_services.IsFamilyAlreadyProcessed("member-2"));
		// v5-part belongs to no family, so GetFamilyIds on model-1 does not mark it.
		assertFalse(_services.IsFamilyAlreadyProcessed("v5-part"));
	}

	@Test
	void sourceFormatOfReferencesRepresentationsAndDocuments() throws Exception {
		assertEquals("SLDPRT", _services.getSourceFormat("member-1"));
		// Asked for the representation, the answer lists the reference's interfaces in insertion
		// order, not the representation's own XCADRepExtension.
		assertEquals(List.of("XCADItemExtension", "XCADExtension"), _services.getRepInterfaces("member-1-rep"));
		assertEquals("CATPart", _services.getSourceFormat("v5-part-rep"));

		assertEquals("pdf", _services.getSourceFormat("doc-1"));
		_context.addObject("empty-doc", "Document");
		// With no StreamDescriptors attribute, the select yields "", which gives no master
		// descriptor and so null.
		assertNull(_services.getSourceFormat("empty-doc"));

		addReference("ambiguous", "SIMShape", "3DShape");
		// No rule picks between SIMShape and 3DShape, so the format is "" and the representation
		// is null.
		assertEquals("", _services.getSourceFormat("ambiguous"));
	}

	@Test
	void sourceFormatFallsBackToTheLateTypeAndNeedsAMasterDescriptor() throws Exception {
		// The persistency type field is empty, so the late type CATPart is returned instead.
		String lateOnly = "SDv1(1,'','CATPart','w','','housing.CATPart')";
		addRepresentation(_context, "v5-part", "late-rep", "Foo", lateOnly);
		_context.addObject("late-doc", "Document");
		_context.setAttribute("late-doc", "StreamDescriptors", lateOnly);
		assertEquals("CATPart", _services.getSourceFormat("late-rep"));
		assertEquals("CATPart", _services.getSourceFormat("late-doc"));

		addRepresentation(_context, "v5-part", "visu-rep", "Foo", "SDv1(2,'','jpg','w','jpg','a.jpg')");
		// A descriptor of format 2 alone gives no master, so the format is null.
		assertNull(_services.getSourceFormat("visu-rep"));
	}

	@Test
	void representationSelectionRule() throws Exception {
		// The assertions trace the rule: SIMShape wins over another usage, DraftingRepresentation
		// loses to any other usage, and 3DPart wins over both 3DShape and SIMShape.
		addReference("shape-and-other", "Foo", "SIMShape");
		addReference("drafting-and-other", "DraftingRepresentation", "Foo");
		addReference("part-first", "3DShape", "3DPart", "SIMShape");
		assertEquals(Map.of("shape-and-other-SIMShape", "VPMRepReference"), _services.getRepresentation("shape-and-other"));
		assertEquals(Map.of("drafting-and-other-Foo", "VPMRepReference"), _services.getRepresentation("drafting-and-other"));
		assertEquals(Map.of("part-first-3DPart", "VPMRepReference"), _services.getRepresentation("part-first"));
		assertEquals("SIMShape", _services.getSourceFormat("shape-and-other"));
		assertEquals("Foo", _services.getSourceFormat("drafting-and-other"));
		assertEquals("3DPart", _services.getSourceFormat("part-first"));
	}

	@Test
	void partSupplyComponent() throws Exception {
		assertTrue(_services.isPartSupplyComponent("v5-part"));
		assertTrue(_services.isPartSupplyComponent("v5-part-rep"));
		assertFalse(_services.isPartSupplyComponent("doc-1"));
		assertFalse(_services.isPartSupplyComponent("member-1"));
		assertFalse(_services.isPartSupplyComponent("member-1-rep"));
		// Here an unknown id throws, whereas the methods checked in the last test return an error
		// answer instead.
		assertThrows(MatrixException.class, () -> _services.isPartSupplyComponent("unknown"));

		_context.addInterface("v5-part-rep", "COEXISTENCEV5NativeExtension");
		assertFalse(_services.isPartSupplyComponent("v5-part"));
		// The same descriptor with CATIAV5PowerBy in place of CATIAV5INV6 is not a part-supply
		// component.
		addRepresentation(_context, "v5-part", "powerby-rep", "3DPart", "SDv1(1,'CATIAV5PowerBy','CATPart','w','CATPart','a.CATPart')");
		assertFalse(_services.isPartSupplyComponent("powerby-rep"));
	}

	@Test
	void representationOfEachKindOfObject() throws Exception {
		assertEquals(Map.of("member-1-rep", "VPMRepReference"), _services.getRepresentation("member-1"));
		assertEquals(Map.of("doc-1", "Document"), _services.getRepresentation("doc-1"));
		assertEquals(Map.of("member-1-rep", "VPMRepReference"), _services.getRepresentation("member-1-rep"));
		addReference("ambiguous", "SIMShape", "3DShape");
		assertNull(_services.getRepresentation("ambiguous"));
	}

	@Test
	void unknownIdsEndInTheErrorAnswers() throws Exception {
		// Unknown ids give false, an empty map, "", null and null rather than throwing.
		assertFalse(_services.IsPartOfFamily("unknown"));
		assertTrue(_services.GetFamilyIds("unknown").isEmpty());
		assertEquals("", _services.getSourceFormat("unknown"));
		assertNull(_services.getRepresentation("unknown"));
		assertNull(_services.getCADOrigin("unknown"));
	}
}
