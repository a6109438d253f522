/*
 * Serves the HTTP interop calls for access-enforcement detections: listing and fetching them,
 * changing their state, printing a report, checking a plate's permission, looking up vehicle owner
 * records and listing discard reasons. Each handler except sendCommands first runs the private
 * getHttpAuthentication, which authenticates the caller and checks their parameter permissions.
 * Handlers that touch one detection or device then check device permission. The work is passed to
 * Shared.controllerDetections, ReportAccess or ATEX5. Failures come back as SerializationException
 * carrying a message translated through Shared.getMessage for the request's language.
 */
package art.servers.gost.access.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_State;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_State_Discarded;
import art.library.model.devices.gost.types.atex5.PersonATEX5;
import art.library.model.devices.gost.types.atex5.VehicleATEX5;
import art.library.model.devices.gost.types.permissions.List_Detections;
import art.library.model.devices.user.UserPermission;
import art.servers.ServerException;
import art.servers.gost.access.Shared;
import art.servers.gost.access.reports.ReportAccess;
import art.servers.gost.atex5.ATEX5;
import art.servers.types.HttpAuthentication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListenerImplementation extends art.servers.controller.ListenerImplementation{
	
	/* COMMANDS */
	public InteropResponse sendCommands(InteropParameters parameters) throws SerializationException{
		// No command is supported: every call fails with a translated "Not available" message.
		String language = (String)parameters.getParameterValue("language");
		throw new SerializationException(Shared.getMessage(language, "Not available"));			
	}	
	
	/* DETECTIONS */	
	public InteropResponse listDetections(InteropParameters parameters) throws SerializationException{
		
		Shared.println("Listener", "1.listDetections");
	
		String language = (String)parameters.getParameterValue("language");
		
		Shared.println("Listener", "2.listDetections: " + language);
		
		try{			
			HttpAuthentication authentication = getHttpAuthentication(parameters, language);
			
			Shared.println("Listener", "3.listDetections: " + authentication);

			// Paging defaults to offset 0 and limit 10000 when the request gives none. A
			// non-numeric offset or limit makes Integer.parseInt throw, which the generic catch
			// turns into a SerializationException. The controller fills result in place, including
			// result.total.
			List_Detections result = new List_Detections();			
			
			result.filter = parameters.hasParameter("filter")?(String)parameters.getParameterValue("filter"):null;
			result.order = parameters.hasParameter("order")?(String)parameters.getParameterValue("order"):null;
			result.offset = parameters.hasParameter("offset")?Integer.parseInt((String)parameters.getParameterValue("offset")):0;
			result.limit = parameters.hasParameter("limit")?Integer.parseInt((String)parameters.getParameterValue("limit")):10000;			
			
			Shared.controllerDetections.listDetections(authentication, language, result);
			
			Shared.println("Listener", "5.listDetections: " + result.total);
			
			return new InteropResponse(result, "application/json", false);
		}		
		catch(SerializationException exception){
			Shared.printstack("Listener", exception);
			throw exception;
		}		
		catch(Exception exception){
			Shared.printstack("Listener", exception);
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}
	
	public InteropResponse getDetections(InteropParameters parameters) throws SerializationException{
		
		String language = (String)parameters.getParameterValue("language");
		
		try{			
			HttpAuthentication authentication = getHttpAuthentication(parameters, language);			

			// Same parameter handling and paging defaults as listDetections, but fills the result
			// through controllerDetections.getDetections.
			List_Detections result = new List_Detections();			
			
			result.filter = parameters.hasParameter("filter")?(String)parameters.getParameterValue("filter"):null;
			result.order = parameters.hasParameter("order")?(String)parameters.getParameterValue("order"):null;
			result.offset = parameters.hasParameter("offset")?Integer.parseInt((String)parameters.getParameterValue("offset")):0;
			result.limit = parameters.hasParameter("limit")?Integer.parseInt((String)parameters.getParameterValue("limit")):10000;
			
			Shared.controllerDetections.getDetections(authentication, language, result);			
			
			return new InteropResponse(result, "application/json", false);
		}		
		catch(SerializationException exception){
			throw exception;
		}		
		catch(Exception exception){
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}
	
	public InteropResponse getDetection(InteropParameters parameters) throws SerializationException{
		
		String language = (String)parameters.getParameterValue("language");
		
		try{
			HttpAuthentication authentication = getHttpAuthentication(parameters, language);
		
			// Images are included unless the request says otherwise; Boolean.parseBoolean turns
			// any value other than "true" (in any case) into false.
			boolean images = true;
			
			if(parameters.hasParameter("images")){
				images = Boolean.parseBoolean((String)parameters.getParameterValue("images"));
			}
			
			Shared.println("Listener", "1.GetDetection");
			long identifier = Long.parseLong((String) parameters.getParameterValue("identifier"));
			Shared.println("Listener", "2.GetDetection: " + identifier);
			AccessEnforcement_Detection detection = Shared.controllerDetections.getDetection(identifier, images);
			Shared.println("Listener", "3.GetDetection: " + detection);

			if(detection == null){
				throw new SerializationException(Shared.getMessage(language, "Invalid discard detection"));
			}
			
			Shared.println("Listener", "4.GetDetection: " + new Date(detection.timestamp).toString());
			
			// Device permission is checked only after the detection is loaded, because the device
			// identifier comes from the detection itself.
			UserPermission permission = Shared.controllerUserPermissions.getUserPermission(authentication.profile, authentication.username);

			if(!permission.hasPermissionsDevice(detection.device.getIdentifier())){
				throw new SerializationException(Shared.getMessage(language, "Not allowed"));
			}
			
			Shared.println("Listener", "5.GetDetection: " + new Date(detection.timestamp).toString());
			
			InteropResponse response = new InteropResponse(detection, "application/json", true);
			
			Shared.println("Listener", "6.GetDetection: " + response);
			
			return response;
		}
		catch(ServerException exception){
			Shared.printstack("Listener", exception);
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()));
		}
		catch(Exception exception){
			Shared.printstack("Listener", exception);
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}
	
	public InteropResponse setDetection(InteropParameters parameters) throws SerializationException{
		
		String language = (String)parameters.getParameterValue("language");
		
		try{			
			HttpAuthentication authentication = getHttpAuthentication(parameters, language);
			
			// The detection is looked up by the "number" parameter without images. The new state
			// is deserialized from the request body text, and the raw body bytes are then passed
			// on as the selected image.
			AccessEnforcement_Detection detection = Shared.controllerDetections.getDetection(Long.parseLong((String) parameters.getParameterValue("number")), false);
			AccessEnforcement_Detection_State detectionState = (AccessEnforcement_Detection_State) Serialization.deserialize(AccessEnforcement_Detection_State.class, (String) parameters.getParameterValue("body-content"));
			
			UserPermission permission = Shared.controllerUserPermissions.getUserPermission(authentication.profile, authentication.username);
			
			if(!permission.hasPermissionsDevice(detection.device.getIdentifier())){
				throw new SerializationException(Shared.getMessage(language, "Not allowed"));
			}			
			else if(!permission.hasPermissionsParameters(Shared.getApplicationName(), parameters)){
				throw new SerializationException(Shared.getMessage(language, "Not allowed"));
			}			

			byte[] selectedImage = parameters.getBodyContent();
		
			// Answers with the Boolean returned by controllerDetections.setDetection.
			return new InteropResponse(
					Boolean.valueOf(Shared.controllerDetections.setDetection(authentication, detection, detectionState, selectedImage, language)));	
		}
		catch(ServerException exception){
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()));
		}
		catch(Exception exception){
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}		
	}
	
	public InteropResponse printDetection(InteropParameters parameters) throws SerializationException{
		
		String language = (String)parameters.getParameterValue("language");
		String format = (String)parameters.getParameterValue("format");		
		
		try{
			HttpAuthentication authentication = getHttpAuthentication(parameters, language);			
			
			// Loaded with images so the report can include them.
			AccessEnforcement_Detection detection = Shared.controllerDetections.getDetection(Long.parseLong((String) parameters.getParameterValue("number")), true);
			
			UserPermission permission = Shared.controllerUserPermissions.getUserPermission(authentication.profile, authentication.username);
			
			if(!permission.hasPermissionsDevice(detection.device.getIdentifier())){
				throw new SerializationException(Shared.getMessage(language, "Not allowed"));
			}			
			else if(!permission.hasPermissionsParameters(Shared.getApplicationName(), parameters)){
				throw new SerializationException(Shared.getMessage(language, "Not allowed"));
			}

			ReportAccess report = new ReportAccess(language, format, detection);
			
			byte[] data = null;
			// The report is closed in the finally block even when generate() throws.
			try{
				data = report.generate();
			}
			finally{
				report.close();
			}
			
			// Only "xlsx" and "pdf" (in any case) get an explicit MIME type; any other format
			// keeps the InteropResponse default.
			InteropResponse response = new InteropResponse(data);			
	
			if(format.equalsIgnoreCase("xlsx")){
				response.mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			}
			
			if(format.equalsIgnoreCase("pdf")){
				response.mime = "application/pdf";
			}			
			
			// For example, a detection whose last state has no processed or violation record and
			// whose number is 42, printed as "pdf", is sent as "42.pdf".
			response.name = getDetectionName(detection) + "." + format;
			
			return response;				
		}
		catch(ServerException exception){
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()));
		}
		catch(Exception exception){
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}
	
	/* PERMISOS */
	public InteropResponse getPermission(InteropParameters parameters) throws SerializationException{
		
		String language = (String)parameters.getParameterValue("language");
		
		try{			
			HttpAuthentication authentication = getHttpAuthentication(parameters, language);
			
			// The timestamp must be in "yyyy-MM-dd HH:mm:ss" form; the plate is upper-cased here
			// and stripped of all whitespace below, so "1234 abc" is looked up as "1234ABC".
			long timestamp = getTimestampSeconds((String)parameters.getParameterValue("timestamp"));
			String plate = ((String)parameters.getParameterValue("plate")).toUpperCase();
			String device = (String)parameters.getParameterValue("device");				
			
			UserPermission permission = Shared.controllerUserPermissions.getUserPermission(authentication.profile, authentication.username);
			
			if(!permission.hasPermissionsDevice(device)){
				throw new SerializationException(Shared.getMessage(language, "Not allowed"));
			}			
			else if(!permission.hasPermissionsParameters(Shared.getApplicationName(), parameters)){
				throw new SerializationException(Shared.getMessage(language, "Not allowed"));
			}

			// When Shared.isKielce is set, any caller who passes both permission checks is told
			// the plate is allowed, without a lookup.
			if(Shared.isKielce){
				return new InteropResponse(new Boolean(true), true);
			}
			else{			
				// The plate counts as permitted when hasPermission returns any non-null value.
				return new InteropResponse(new Boolean(
						Shared.controllerDetections.hasPermission(timestamp, device, plate.replaceAll("\\s+","")) != null), true);
			}				
		}
		catch(ServerException exception){
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()));
		}
		catch(Exception exception){
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}

	/* ATEX5 */
	public InteropResponse getVehicleATEX5(InteropParameters parameters) throws SerializationException{
		
		String language = (String)parameters.getParameterValue("language");

		try{
			// Only authentication and the parameter-permission check are needed here; the returned
			// value is not used.
			getHttpAuthentication(parameters, language);
			
			ATEX5 atex5 = new ATEX5();		
			 
			String plate = (String)parameters.getParameterValue("plate");
			
			// With a timestamp (parsed as a long, not as a date string), the owner shown is the
			// one matching that moment in the vehicle's transfer history. Without one, the record
			// comes back as the service returns it.
			if(parameters.hasParameter("timestamp")){
				long timestamp = Long.parseLong((String)parameters.getParameterValue("timestamp"));
				VehicleATEX5 vehicle = atex5.solicitudConsultaVehiculoAtex(plate);
				
				if(vehicle.datosTramites != null && vehicle.datosTramites.listaTransferencias != null){
					// Walks the transfers from the last entry toward the first and stops at the
					// first entry found whose date is later than the timestamp. With three
					// transfers, i starts at 2: if the timestamp is before date(2), the match is i
					// = 2 and desde stays unset, because no later entry exists. Otherwise, if it
					// is before date(1), hasta is date(1) and desde is date(2). If no entry
					// matches, the holder is left unchanged.
					for(int i = vehicle.datosTramites.listaTransferencias.transferencia.size() - 1; i >= 0; i--){
						long transferenciaTimestamp = vehicle.datosTramites.listaTransferencias.transferencia.get(i).getFechaTransferencia();					
						if(timestamp < transferenciaTimestamp){
							String doi = vehicle.datosTramites.listaTransferencias.transferencia.get(i).idDocumentoAnterior;
							// The holder is replaced by the previous owner: that person is looked
							// up by idDocumentoAnterior, and their personal data and both
							// addresses are copied into the vehicle's titular.
							PersonATEX5 person = atex5.solicitudConsultaPersonaAtex(doi);
							vehicle.datosGenerales.titular.datosPersona = person.datosPersona;						
							vehicle.datosGenerales.titular.domicilio = person.datosGenerales.domicilio;
							vehicle.datosGenerales.titular.domicilioIne = person.datosGenerales.domicilioIne;
							vehicle.datosGenerales.titular.hasta = transferenciaTimestamp;
							if(i < vehicle.datosTramites.listaTransferencias.transferencia.size() - 1){
								vehicle.datosGenerales.titular.desde = vehicle.datosTramites.listaTransferencias.transferencia.get(i + 1).getFechaTransferencia();
							}
							break;
						}
					}
				}
				
				return new InteropResponse(vehicle, "application/json", false);
			}
			else{
				VehicleATEX5 vehicle = atex5.solicitudConsultaVehiculoAtex(plate);
				
				return new InteropResponse(vehicle, "application/json", false);
			}	
		}		
		catch (Exception exception){	
			// Every exception, including an already translated SerializationException, is printed
			// and wrapped again with a translated message.
			exception.printStackTrace();
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}
	
	/* AUX */
	public InteropResponse getDiscardReasons(InteropParameters parameters) throws SerializationException{
		
		String language = (String)parameters.getParameterValue("language");
		
		try{
			getHttpAuthentication(parameters, language);
				
			// Each reason's description is replaced in place by its translation for the request's
			// language before the list is returned.
			List<AccessEnforcement_Detection_State_Discarded> reasons = AccessEnforcement_Detection_State_Discarded.getDiscardings();			
			
			for(AccessEnforcement_Detection_State_Discarded reason : reasons){
				reason.description = Shared.getMessage(language, reason.description);
			}
		
			return new InteropResponse(reasons);	
		}			
		catch(Exception exception){
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}	

	/* HTTP Authentication */
	private HttpAuthentication getHttpAuthentication(InteropParameters parameters, String language) throws SerializationException{
		// The base class supplies the authenticated profile and username. The parameter permission
		// for this application is then checked against the request, and a failure is reported as a
		// translated "Not allowed".
		HttpAuthentication authentication = super.getHttpAuthentication(parameters);		

		UserPermission permission = Shared.controllerUserPermissions.getUserPermission(authentication.profile, authentication.username);		
		
		if(!permission.hasPermissionsParameters(Shared.getApplicationName(), parameters)){
			throw new SerializationException(Shared.getMessage(language, "Not allowed"));
		}			
		
		return authentication;		
	}
	
	/* Detection name */	
	private String getDetectionName(AccessEnforcement_Detection detection){
		try{			
			// Uses the last state's processed record, else its violation record. If neither
			// exists, or reading them throws (the exception is swallowed), the name falls back to
			// the detection number.
			AccessEnforcement_Detection_State detectionState = detection.getLastState();			
			if(detectionState.processed != null){
				return detectionState.processed.record;
			}
			else if(detectionState.violation != null){
				return detectionState.violation.record;
			}			
		}
		catch(Exception exception){}
		
		return "" + detection.number;
	}	
	
	/* AUX FUNCTIONS */
	public static long getTimestampSeconds(String parameter) throws Exception{		
		// Parses with the JVM's default time zone and returns Date.getTime(), the milliseconds
		// since the epoch. Text that does not match "yyyy-MM-dd HH:mm:ss" makes parse throw a
		// ParseException.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
		return formater.parse(parameter).getTime();
	}	
}
