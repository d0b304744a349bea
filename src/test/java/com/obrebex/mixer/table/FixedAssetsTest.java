/*
 * Before each test a fresh plan context and register are made. Each test fills assets, investments
 * or loans through public fields, adds them to the register, and checks monthly releases of an
 * item (period, month index) and the register's yearly totals, where period 0 is the first plan
 * year.
 */
package com.obrebex.mixer.table;

import static org.junit.Assert.assertEquals;

import com.obrebex.calendar.PlanContext;
import com.obrebex.engine.AppContext;

import org.junit.Before;
import org.junit.Test;

/**
 * The fixed-asset register of a project planned for 2024 with one following year: an existing
 * asset, an investment and a loan granted, each summed into the register by period.
 */
public class FixedAssetsTest {

	/**
	 * Replaced by newProject before every test.
	 */
	private AppContext context;
	private MixerModel register;

	@Before
	public void newProject() throws Exception {
		context = PlanContext.create();
		register = new MixerModel(context);
	}

	@Test
	public void existingAssetEarnsHalfYearlyIncomeAndLosesTenPercentAYear() {
		TimingCorrection asset = new TimingCorrection(context);
		asset.title = "Machine";
		asset.totalValue = 10000.0;
		asset.useFirstRule = true;
		asset.rate = 6.0;
		asset.selectedList = 2;
		asset.limitPercent = 10.0;
		register.addItem(asset);

		// 6 % of 10000 is 600 a year, paid as 300 in month indices 5 and 11 and nothing in month
		// 4; the send total for year 0 is 600.
		assertEquals(0.0, asset.getRelease(0, 4), 1e-9);
		assertEquals(300.0, asset.getRelease(0, 5), 1e-9);
		assertEquals(300.0, asset.getRelease(0, 11), 1e-9);
		assertEquals(600.0, register.getSendTotal(0), 1e-9);
		// The 10 % limit takes 1000 from 10000, leaving 9000. The next year takes 900, which is 10
		// % of 9000, leaving 8100.
		assertEquals(1000.0, register.getLevelTotal(0), 1e-9);
		assertEquals(9000.0, register.getReverbTotal(0), 1e-9);
		assertEquals(900.0, register.getLevelTotal(1), 1e-9);
		assertEquals(8100.0, register.getReverbTotal(1), 1e-9);
	}

	@Test
	public void assetsSoldBeforeThePlanAreNoLongerCarried() {
		// both sold in June 2023: an earlier year than the plan's first period, but a later month
		SequenceTree investment = new SequenceTree(context);
		investment.sequenceName = "Vehicle";
		investment.beatIndex = 2;
		investment.barNumber = 2022;
		investment.noteLevel = 12000.0;
		investment.hasMarker = true;
		investment.markerBeat = 5;
		investment.markerBar = 2023;
		register.addItem(investment);
		TimingCorrection asset = new TimingCorrection(context);
		asset.title = "Press";
		asset.totalValue = 10000.0;
		asset.limitPercent = 10.0;
		asset.enabled = true;
		asset.targetBar = 2023;
		asset.targetStep = 5;
		register.addItem(asset);

		// Both items ended before period 0, so nothing is carried.
		assertEquals(0.0, register.getLevelTotal(0), 1e-9);
		assertEquals(0.0, register.getReverbTotal(0), 1e-9);
	}

	@Test
	public void investmentIsBoughtInMarchAndEarnsItsYieldInDecember() {
		SequenceTree investment = new SequenceTree(context);
		investment.sequenceName = "Vehicle";
		investment.beatIndex = 2;
		investment.barNumber = 2024;
		investment.noteLevel = 12000.0;
		investment.accumulatesInterest = true;
		investment.interestRate = 12.0;
		investment.patternIndex = 3;
		investment.useFixedDeduction = true;
		investment.fixedDeduction = 3000.0;
		register.addItem(investment);

		assertEquals(12000.0, register.getGainTotal(0), 1e-9);
		assertEquals(0.0, investment.getRelease(0, 10), 1e-9);
		// 1200 is ten twelfths of the 1440 a full year earns at 12 % on 12000, covering March
		// through December; it is paid in month index 11.
		assertEquals(1200.0, investment.getRelease(0, 11), 1e-9);
		// The fixed deduction of 3000 a year takes 12000 to 9000, and then to 6000 in year 1.
		assertEquals(3000.0, register.getLevelTotal(0), 1e-9);
		assertEquals(9000.0, register.getReverbTotal(0), 1e-9);
		assertEquals(1440.0, register.getSendTotal(1), 1e-9);
		assertEquals(6000.0, register.getReverbTotal(1), 1e-9);
	}

	@Test
	public void loanGrantedPaysInterestAndInstalmentsQuarterly() {
		// 1,200 lent in January 2024 at 12 %, repaid by 100 a month over 12 months, paid each quarter
		LoanSchedule loan = new LoanSchedule(context);
		loan.name = "Supplier";
		loan.amount = 1200.0;
		loan.startMonth = 0;
		loan.startYear = 2024;
		loan.rateType = 1;
		loan.rate = 12.0;
		loan.useEndDate = true;
		loan.graceYears = 12;
		loan.yearlyExtra = 100.0;
		register.addItem(loan);

		assertEquals(0.0, loan.getRelease(0, 1), 1e-9);
		// Interest of 1 % a month on 1200 for the first quarter is 36, paid in month index 2
		// together with three instalments of 100.
		assertEquals(36.0, loan.getRelease(0, 2), 1e-9);
		assertEquals(300.0, loan.getCurve(0, 2), 1e-9);
		// The balance is 900 after that quarter, so the next quarter's interest is 27. The last
		// quarter is on 300, giving 9. The year's interest is 36 + 27 + 18 + 9 = 90.
		assertEquals(27.0, loan.getRelease(0, 5), 1e-9);
		assertEquals(9.0, loan.getRelease(0, 11), 1e-9);
		assertEquals(90.0, register.getSendTotal(0), 1e-9);
		// All 1200 is repaid within the year, so nothing remains at its end.
		assertEquals(1200.0, register.getPanTotal(0), 1e-9);
		assertEquals(0.0, register.getReverbTotal(0), 1e-9);
		// the register's list names its kind and class
		assertEquals(1, register.getTableModel().getRowCount());
		// The values are not compared; these calls only have to complete without throwing.
		register.getTableModel().getValueAt(0, 1);
		register.getTableModel().getValueAt(0, 2);
	}
}
