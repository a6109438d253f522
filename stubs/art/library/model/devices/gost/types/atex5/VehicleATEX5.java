package art.library.model.devices.gost.types.atex5;

import art.library.model.devices.gost.types.atex5.PersonATEX5.DatosPersona;
import art.library.model.devices.gost.types.atex5.PersonATEX5.Descripcion;
import art.library.model.devices.gost.types.atex5.PersonATEX5.Domicilio;
import art.library.model.devices.gost.types.atex5.tramites.DatosTramites_ListaTransferencias_Transferencia;

import java.util.List;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: a vehicle of the ATEX5 registry
//--------------------------------------------------------------
public class VehicleATEX5
{
	public DatosGenerales datosGenerales = null;
	public DatosTramites datosTramites = null;

	public static class DatosGenerales
	{
		public DescripcionVehiculo descripcionVehiculo = null;
		public Titular titular = null;
	}

	public static class DescripcionVehiculo
	{
		public Descripcion tipoVehiculo = null;
		public Descripcion marca = null;
		public String modelo = null;
	}

	public static class Titular
	{
		public DatosPersona datosPersona = null;
		public Domicilio domicilio = null;
		public Domicilio domicilioIne = null;
		public long desde = 0;
		public long hasta = 0;
	}

	public static class DatosTramites
	{
		public ListaTransferencias listaTransferencias = null;
	}

	public static class ListaTransferencias
	{
		public List<DatosTramites_ListaTransferencias_Transferencia> transferencia = null;
	}
}
