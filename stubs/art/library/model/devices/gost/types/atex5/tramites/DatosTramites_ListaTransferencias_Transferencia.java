package art.library.model.devices.gost.types.atex5.tramites;

import java.text.SimpleDateFormat;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: a change of holder of a vehicle
//--------------------------------------------------------------
public class DatosTramites_ListaTransferencias_Transferencia
{
	// The date as the registry writes it, "yyyy-MM-dd"
	public String fechaTransferencia = null;
	public String idDocumentoAnterior = null;

	public long getFechaTransferencia() throws Exception { return new SimpleDateFormat("yyyy-MM-dd").parse(fechaTransferencia).getTime(); }
}
