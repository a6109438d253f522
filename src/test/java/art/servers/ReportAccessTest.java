/*
 * Checks the printDetection operation. A detection whose vehicle carries ATEX5 make, model and
 * owner data, and which has three images, is printed as XLSX and as PDF. The XLSX is read back
 * with Apache POI and checked at fixed cells. The PDF is checked only by its content type and
 * first bytes. Two more cases are checked: an unknown language answers "Template not found", and
 * an owner with no second surname prints without it.
 */
package art.servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;

import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

//--------------------------------------------------------------
//-- printDetection as XLSX and PDF
//--------------------------------------------------------------
public class ReportAccessTest
{
	@BeforeAll
	static void start() throws Exception { TestServer.start(); }

	@Test
	void aDetectionPrintsAsXlsxAndPdf() throws Exception
	{
		long time = TestServer.next();
		// This fragment replaces the bare plate written by state(), adding vehicle type, make,
		// model and owner data under atex5.
		String vehicle = "\"plate\": \"PRINT1\", \"atex5\": {\"datosGenerales\": {\"descripcionVehiculo\": {\"tipoVehiculo\": {\"descripcion\": \"Car\"}, \"marca\": {\"descripcion\": \"SEAT\"}, \"modelo\": \"Ibiza\"}, "
			+ "\"titular\": {\"datosPersona\": {\"personaFisica\": {\"idDocumento\": \"11111111A\", \"nombre\": \"Ana\", \"apellido1\": \"Garcia\", \"apellido2\": \"Lopez\"}}}}}";
		// Three images are left with the detection; the sheet is later expected to hold one
		// drawing shape for each.
		TestServer.leave("quercus-oviedo", time, TestServer.state("PRINT1", "REC-1").replace("\"plate\": \"PRINT1\"", vehicle), "overview1.png", "overview2.png", "plate.png");
		long number = TestServer.list("listDetections&filter=PRINT1", "admin,admin").detections.get(0).number;
		// The format is appended last, so the same query serves for xlsx, pdf and the
		// unknown-language case.
		String query = "operation=printDetection&token=admin,admin&language=en&number=" + number + "&format=";

		HttpResponse<byte[]> response = TestServer.request(query + "xlsx", new byte[0]);
		// The attachment file name is the violation record plus the format's extension.
		assertEquals("attachment; filename=\"REC-1.xlsx\"", response.headers().firstValue("Content-Disposition").get());
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(response.body())))
		{
			XSSFSheet sheet = workbook.getSheetAt(0);
			assertEquals("REC-1", cell(sheet, "I2"));
			// I3 holds the detection time formatted as day/month/year in the test JVM's default
			// time zone.
			assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(time), cell(sheet, "I3"));
			assertEquals("PRINT1", cell(sheet, "B17"));
			// F21 joins the first name and both surnames with single spaces.
			assertEquals("Ana Garcia Lopez", cell(sheet, "F21"));
			assertEquals(3, sheet.getDrawingPatriarch().getShapes().size());
		}

		response = TestServer.request(query + "pdf", new byte[0]);
		assertEquals("application/pdf", response.headers().firstValue("Content-Type").get());
		// A PDF starts with the bytes "%PDF", so the first five bytes are decoded as text and
		// checked.
		assertTrue(new String(response.body(), 0, 5).startsWith("%PDF"));

		assertEquals("Template not found", TestServer.get(query.replace("language=en", "language=xx") + "xlsx"));

		// An owner without a second surname
		TestServer.leave("quercus-oviedo", TestServer.next(), TestServer.state("PRINT2", "REC-2").replace("\"plate\": \"PRINT2\"", vehicle.replace("PRINT1", "PRINT2").replace(", \"apellido2\": \"Lopez\"", "")));
		number = TestServer.list("listDetections&filter=PRINT2", "admin,admin").detections.get(0).number;
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(TestServer.request("operation=printDetection&token=admin,admin&language=en&format=xlsx&number=" + number, new byte[0]).body())))
		{
			// Without the second surname, the name ends after the first surname, with no trailing
			// space.
			assertEquals("Ana Garcia", cell(workbook.getSheetAt(0), "F21"));
		}
	}

	/**
	 * Converts an A1-style reference to zero-based indexes, e.g. "I2" gives row 1 and column 8,
	 * and reads the cell as text. A missing row or cell ends in a NullPointerException.
	 */
	private String cell(XSSFSheet sheet, String reference)
	{
		CellReference cell = new CellReference(reference);
		return sheet.getRow(cell.getRow()).getCell(cell.getCol()).getStringCellValue();
	}
}
