/*
 * Builds a one-sheet spreadsheet report for a single access-enforcement detection from a
 * per-language template workbook. The constructor loads the template into the inherited workbook.
 * generate then calls fill, recalculates the formulas and returns the bytes from saveAndClose in
 * the requested format. fill writes the offence, time, device, vehicle and registered-holder
 * fields into fixed cells, adds a licence picture and lays the detection images out in a grid
 * chosen by getAnchor. Each group of cells is filled in its own try block, so missing data in one
 * group still leaves the other groups written.
 */
package art.servers.gost.access.reports;

import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_Image;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_State;
import art.library.utils.resources.Resources;
import art.servers.ServerException;
import art.servers.Shared;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportAccess extends XLSX {
    /**
     * Selects the template folder and is also used to localise the error message and the date and
     * time patterns.
     */
    private String language = null;
    private AccessEnforcement_Detection detection = null;
    private String format = null;

    /**
     * The template is looked for first on disk under data/<application>/templates/<language>/ and
     * then as a packaged resource with the same path. If neither exists, a ServerException with
     * the localised message is thrown, so no report is built without a loaded workbook.
     */
    public ReportAccess(String language, String format, AccessEnforcement_Detection detection) throws Exception {
        this.language = language;
        this.detection = detection;
        this.format = format;
        String filename = "data/" + Shared.getApplicationName() + "/templates/" + language + "/art.library.model.devices.gost.access.AccessEnforcement.xlsx";
        File file = new File(filename);
        if (!file.exists()) file = Resources.getResourceFile(filename);
        if (!file.exists()) throw new ServerException(Shared.getMessage(language, "Template not found"));
        workbook = new XSSFWorkbook(new FileInputStream(file));
    }

    public byte[] generate() throws Exception {
        fill();
        // Forcing recalculation and evaluating the formula cells stores computed values for
        // formulas that depend on the cells fill has just written.
        workbook.setForceFormulaRecalculation(true);
        XSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);
        // Makes the first sheet, the only one fill writes to, both active and selected.
        workbook.setActiveSheet(0);
        workbook.setSelectedTab(0);
        return saveAndClose(format);
    }

    private void fill() throws Exception {
        // The last state supplies the offence and vehicle fields, while the detection itself
        // supplies the time, device and images.
        AccessEnforcement_Detection_State detectionState = detection.getLastState();
        // The patterns are looked up as localised messages, so each language can use its own date
        // and time order.
        SimpleDateFormat formato1 = new SimpleDateFormat(Shared.getMessage(language, "dd/MM/yyyy"));
        SimpleDateFormat formato2 = new SimpleDateFormat(Shared.getMessage(language, "HH:mm:ss"));
        XSSFSheet xssfsheet = workbook.getSheetAt(0);

        // Processed data takes precedence over the violation. If neither is present, these five
        // cells keep whatever the template holds.
        try {
            if (detectionState.processed != null) {
                getXSSFCell(xssfsheet, "I2").setCellValue(nonull(detectionState.processed.record));
                getXSSFCell(xssfsheet, "B37").setCellValue(nonull(detectionState.processed.record));
                getXSSFCell(xssfsheet, "J6").setCellValue(nonull(detectionState.processed.amount));
                getXSSFCell(xssfsheet, "L6").setCellValue(nonull(detectionState.processed.points));
                getXSSFCell(xssfsheet, "B13").setCellValue(nonull(detectionState.processed.description));
            } else if (detectionState.violation != null) {
                getXSSFCell(xssfsheet, "I2").setCellValue(nonull(detectionState.violation.record));
                getXSSFCell(xssfsheet, "B37").setCellValue(nonull(detectionState.violation.record));
                getXSSFCell(xssfsheet, "J6").setCellValue(nonull(detectionState.violation.amount));
                getXSSFCell(xssfsheet, "L6").setCellValue(nonull(detectionState.violation.points));
                getXSSFCell(xssfsheet, "B13").setCellValue(nonull(detectionState.violation.description));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // A null device or vehicle throws here and skips only the remaining cells of this group.
        // The exception is discarded.
        try {
            getXSSFCell(xssfsheet, "I3").setCellValue(formato1.format(detection.timestamp));
            getXSSFCell(xssfsheet, "K3").setCellValue(formato2.format(detection.timestamp));
            getXSSFCell(xssfsheet, "B10").setCellValue(nonull(detection.device.location));
            getXSSFCell(xssfsheet, "H10").setCellValue(nonull(detection.device.kilometricPoint));
            getXSSFCell(xssfsheet, "I10").setCellValue(nonull(detection.device.direction));
            getXSSFCell(xssfsheet, "B17").setCellValue(nonull(detectionState.vehicle.getPlate()));
        } catch (Exception exception) {
        }

        try {
            getXSSFCell(xssfsheet, "H17").setCellValue(nonull(detectionState.vehicle.atex5.datosGenerales.descripcionVehiculo.tipoVehiculo.descripcion));
            getXSSFCell(xssfsheet, "I17").setCellValue(nonull(detectionState.vehicle.atex5.datosGenerales.descripcionVehiculo.marca.descripcion + " " + detectionState.vehicle.atex5.datosGenerales.descripcionVehiculo.modelo));

            // The holder is written as a natural person when personaFisica has a document id, and
            // otherwise as a legal entity when a CIF exists. With neither, B21 and F21 stay as in
            // the template.
            if (detectionState.vehicle.atex5.datosGenerales.titular.datosPersona.personaFisica.idDocumento != null) {
                getXSSFCell(xssfsheet, "B21").setCellValue(nonull(detectionState.vehicle.atex5.datosGenerales.titular.datosPersona.personaFisica.idDocumento));
                String nombre = detectionState.vehicle.atex5.datosGenerales.titular.datosPersona.personaFisica.nombre;
                nombre += " " + detectionState.vehicle.atex5.datosGenerales.titular.datosPersona.personaFisica.apellido1;
                // The second surname is appended only when it is present.
                if (detectionState.vehicle.atex5.datosGenerales.titular.datosPersona.personaFisica.apellido2 != null) nombre += " " + detectionState.vehicle.atex5.datosGenerales.titular.datosPersona.personaFisica.apellido2;
                getXSSFCell(xssfsheet, "F21").setCellValue(nonull(nombre));
            } else if (detectionState.vehicle.atex5.datosGenerales.titular.datosPersona.personaJuridica.cif != null) {
                getXSSFCell(xssfsheet, "B21").setCellValue(nonull(detectionState.vehicle.atex5.datosGenerales.titular.datosPersona.personaJuridica.cif));
                getXSSFCell(xssfsheet, "F21").setCellValue(nonull(detectionState.vehicle.atex5.datosGenerales.titular.datosPersona.personaJuridica.razonSocial));
            }

            getXSSFCell(xssfsheet, "D24").setCellValue(nonull(detectionState.vehicle.atex5.datosGenerales.titular.domicilio.municipio));
            int codPostal = detectionState.vehicle.atex5.datosGenerales.titular.domicilio.codPostal;
            // A negative postal code is read as an unsigned 16-bit value, so -1 becomes 65535. The
            // %05d format then pads it to five digits, so 8001 is written as 08001.
            if (codPostal < 0) codPostal = codPostal & 0xFFFF;
            // Collapses runs of two or more whitespace characters into one space, removes a space
            // before a comma and trims. For example, "Calle  Mayor , 3 " becomes "Calle Mayor, 3".
            String direccion = detectionState.vehicle.atex5.datosGenerales.titular.domicilio.calle.replaceAll("\\s{2,}", " ").replaceAll(" ,", ",").trim();
            getXSSFCell(xssfsheet, "B23").setCellValue(nonull(direccion));
            getXSSFCell(xssfsheet, "I24").setCellValue(nonull(String.format("%05d", codPostal)));
            getXSSFCell(xssfsheet, "K24").setCellValue(nonull(detectionState.vehicle.atex5.datosGenerales.titular.domicilio.provincia.descripcion));
        } catch (Exception exception) {
        }

        try {
            // The licence text is written before the picture is read, so it stays in D33 even when
            // the template folder has no PNG named after it.
            String policeLicence = getPoliceLicense();
            getXSSFCell(xssfsheet, "D33").setCellValue(nonull(policeLicence));
            byte[] bytes = Files.readAllBytes(new File("data/" + Shared.getApplicationName() + "/templates/" + language + "/" + getPoliceLicense() + ".png").toPath());
            XSSFDrawing xssfdrawing = xssfsheet.createDrawingPatriarch();
            // Columns 1 to 5 and rows 33 to 35 are zero-based indices. The 9525 EMU offsets, one
            // pixel each, keep the picture off the cell borders.
            XSSFClientAnchor anchor = new XSSFClientAnchor(9525, 9525, -9525, -9525, 1, 33, 5, 35);
            anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
            xssfdrawing.createPicture(anchor, workbook.addPicture(bytes, XSSFWorkbook.PICTURE_TYPE_PNG));
        } catch (Exception exception) {
        }

        // Overview images are drawn first and plate images after them, in list order. Only names
        // that start with those words are drawn, and both loops share imageNumber, so the plates
        // continue the grid where the overviews end.
        try {
            List<AccessEnforcement_Detection_Image> images = detection.images;
            int imageNumber = 0;
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).name.indexOf("overview") == 0) {
                    XSSFDrawing xssfdrawing = xssfsheet.createDrawingPatriarch();
                    // The layout is chosen from the size of the whole image list, whatever the
                    // names. Once getAnchor returns null, the image is skipped and imageNumber
                    // stops advancing, so every later image is skipped too.
                    XSSFClientAnchor anchor = getAnchor(imageNumber, images.size());
                    if (anchor != null) {
                        anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
                        xssfdrawing.createPicture(anchor, workbook.addPicture(images.get(i).data, XSSFWorkbook.PICTURE_TYPE_JPEG));
                        imageNumber++;
                    }
                }
            }
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).name.indexOf("plate") == 0) {
                    XSSFDrawing xssfdrawing = xssfsheet.createDrawingPatriarch();
                    XSSFClientAnchor anchor = getAnchor(imageNumber, images.size());
                    if (anchor != null) {
                        anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
                        xssfdrawing.createPicture(anchor, workbook.addPicture(images.get(i).data, XSSFWorkbook.PICTURE_TYPE_JPEG));
                        imageNumber++;
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Maps a position to a cell rectangle inside zero-based columns 1 to 19 and rows 37 to 73. A
     * single image fills the whole area. Up to four share a 2x2 grid of 11 and 7 columns by 18
     * rows each, and more share a 3x3 grid with columns of 8, 6 and 4 and rows of 12. Positions
     * beyond the grid return null.
     */
    private XSSFClientAnchor getAnchor(int number, int total) {
        if (total == 1) return new XSSFClientAnchor(0, 0, 0, 0, 1, 37, 19, 73);
        if (total <= 4) {
            switch (number) {
                case 0:
                    return new XSSFClientAnchor(0, 0, 0, 0, 1, 37, 12, 55);
                case 1:
                    return new XSSFClientAnchor(0, 0, 0, 0, 12, 37, 19, 55);
                case 2:
                    return new XSSFClientAnchor(0, 0, 0, 0, 1, 55, 12, 73);
                case 3:
                    return new XSSFClientAnchor(0, 0, 0, 0, 12, 55, 19, 73);
            }
        } else {
            switch (number) {
                case 0:
                    return new XSSFClientAnchor(0, 0, 0, 0, 1, 37, 9, 49);
                case 1:
                    return new XSSFClientAnchor(0, 0, 0, 0, 9, 37, 15, 49);
                case 2:
                    return new XSSFClientAnchor(0, 0, 0, 0, 15, 37, 19, 49);
                case 3:
                    return new XSSFClientAnchor(0, 0, 0, 0, 1, 49, 9, 61);
                case 4:
                    return new XSSFClientAnchor(0, 0, 0, 0, 9, 49, 15, 61);
                case 5:
                    return new XSSFClientAnchor(0, 0, 0, 0, 15, 49, 19, 61);
                case 6:
                    return new XSSFClientAnchor(0, 0, 0, 0, 1, 61, 9, 73);
                case 7:
                    return new XSSFClientAnchor(0, 0, 0, 0, 9, 61, 15, 73);
                case 8:
                    return new XSSFClientAnchor(0, 0, 0, 0, 15, 61, 19, 73);
            }
        }
        return null;
    }

    /**
     * Scans the states from last to first and returns the first non-null licence found, so the
     * most recent validation wins. It returns null when no state has one, or when states is null
     * or holds a null entry.
     */
    private String getPoliceLicense() {
        try {
            for (int i = detection.states.size() - 1; i >= 0; i--)
                if ((detection.states.get(i).validation) != null && detection.states.get(i).validation.policeLicense != null)
                    return detection.states.get(i).validation.policeLicense;
            return null;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Turns null into an empty string so that setCellValue always writes text.
     */
    private String nonull(String value) {
        if (value == null) return "";
        return value;
    }

}
