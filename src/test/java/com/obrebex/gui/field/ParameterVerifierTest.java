package com.obrebex.gui.field;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The project's number format: grouping, the three precisions with their rounding, and the
 * scale the figures are shown in. (Reading a figure back needs the hidden set of accepted characters.)
 */
public class ParameterVerifierTest {

	private ParameterVerifier format(int precision, int scale) {
		return new ParameterVerifier(null, "", false, false, ',', precision, '.', scale, false, "", 100.0);
	}

	@Test
	public void groupsThousandsAndRoundsToHundredths() {
		assertEquals("1.234.567,89", format(ParameterVerifier.RESOLUTION_HUNDREDTHS, 1).formatValue(1234567.891));
		assertEquals("1,29", format(ParameterVerifier.RESOLUTION_HUNDREDTHS, 1).formatValue(1.29));
	}

	@Test
	public void roundingCarriesIntoTheWholePart() {
		assertEquals("3,00", format(ParameterVerifier.RESOLUTION_TWENTIETHS, 1).formatValue(2.99));
		assertEquals("2,45", format(ParameterVerifier.RESOLUTION_TWENTIETHS, 1).formatValue(2.43));
	}

	@Test
	public void wholePrecisionRoundsAndScaleDivides() {
		assertEquals("1.235", format(ParameterVerifier.RESOLUTION_WHOLE, 1000).formatValue(1234567.0));
	}
}
