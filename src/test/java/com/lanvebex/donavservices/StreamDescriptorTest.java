/*
 * Checks how StreamDescriptor parses the SDv0, SDv1 and SDv2 layouts, and how StreamDescriptorList
 * sorts ':'-separated entries into master, linkable and visu descriptors. Each version fixes its
 * number of fields for format 1, and a descriptor with too many or too few fields throws
 * MatrixException.
 */
package com.lanvebex.donavservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import matrix.util.MatrixException;

import org.junit.jupiter.api.Test;

class StreamDescriptorTest {

	@Test
	void parsesEachVersion() throws MatrixException {
		StreamDescriptor v0 = new StreamDescriptor("SDv0(1,'','CATPart','w')");
		assertEquals("CATPart", v0.getPersistencyType());

		// In SDv1 the fields after the format are role, late type, a third field, persistency type
		// and file name.
		StreamDescriptor v1 = new StreamDescriptor("SDv1(1,'LINK','pdfLate','w','pdf','spec.pdf')");
		assertEquals("LINK", v1.getRole());
		assertEquals("pdfLate", v1.getTypeLate());
		assertEquals("pdf", v1.getPersistencyType());
		assertEquals("spec.pdf", v1.getFileName());

		// SDv2 adds one field before the persistency type, and a quoted file name with commas is
		// kept whole rather than split.
		StreamDescriptor v2 = new StreamDescriptor("SDv2(1,'','SWXPart','w','s','SLDPRT','bracket.SLDPRT')");
		assertEquals("SLDPRT", v2.getPersistencyType());
		assertEquals("bracket.SLDPRT", v2.getFileName());
		assertEquals("bracket,left,rev A.SLDPRT",
				new StreamDescriptor("SDv2(1,'','SWXPart','w','s','SLDPRT','bracket,left,rev A.SLDPRT')").getFileName());

		assertThrows(MatrixException.class, () -> new StreamDescriptor("SDv1(1,'','pdf','w','pdf')"));
	}

	@Test
	void appliesTheFormatAndVersionRules() throws MatrixException {
		// Text that is not a descriptor is left unparsed; formats other than 1 need only four fields.
		assertEquals(0, new StreamDescriptor("plain text").getFormat());
		// Format 2 needs only four fields and reads its role as empty, so 'x' becomes "".
		StreamDescriptor visu = new StreamDescriptor("SDv1(2,'x','jpg','w')");
		assertEquals(2, visu.getFormat());
		assertEquals("", visu.getRole());

		// SDv0 takes only four fields, so six throw, and an unknown version also throws.
		assertThrows(MatrixException.class, () -> new StreamDescriptor("SDv0(1,'','pdf','w','pdf','spec.pdf')"));
		assertThrows(MatrixException.class, () -> new StreamDescriptor("SDv3(1,'','pdf','w','pdf','spec.pdf')"));
		assertThrows(MatrixException.class, () -> new StreamDescriptor("SDv1(1,'','pdf')"));
	}

	@Test
	void sortsAListIntoAuthoringLinkableAndVisu() throws MatrixException {
		// The empty entry between '::' is skipped, the LINK entry becomes the linkable descriptor,
		// and the other format 1 entry becomes the master.
		StreamDescriptorList list = new StreamDescriptorList(
				"SDv1(1,'LINK','step','w','step','a.step'):SDv1(1,'','pdf','w','pdf','a.pdf')::SDv1(2,'','jpg','w','jpg','a.jpg')");
		assertEquals("pdf", list.getMasterSD().getPersistencyType());
		assertEquals("step", list.getLinkableSD().getPersistencyType());
		assertEquals(2, list.getVisuSD().getFormat());

		// With no other format 1 entry, the LINK entry serves as master, while a list of only
		// format 2 has none.
		assertEquals("step", new StreamDescriptorList("SDv1(1,'LINK','step','w','step','a.step')").getMasterSD().getPersistencyType());
		assertNull(new StreamDescriptorList("SDv1(2,'','jpg','w','jpg','a.jpg')").getMasterSD());
		// One invalid entry makes the whole list throw.
		assertThrows(MatrixException.class,
				() -> new StreamDescriptorList("SDv1(1,'','pdf','w','pdf','a.pdf'):SDv1(1,'','pdf','w','pdf')"));
	}
}
