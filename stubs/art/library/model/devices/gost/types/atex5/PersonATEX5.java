package art.library.model.devices.gost.types.atex5;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: a person of the ATEX5 registry
//--------------------------------------------------------------
public class PersonATEX5
{
	public DatosPersona datosPersona = null;
	public DatosGenerales datosGenerales = null;

	public static class DatosGenerales
	{
		public Domicilio domicilio = null;
		public Domicilio domicilioIne = null;
	}

	public static class DatosPersona
	{
		public PersonaFisica personaFisica = null;
		public PersonaJuridica personaJuridica = null;
	}

	public static class PersonaFisica
	{
		public String idDocumento = null;
		public String nombre = null;
		public String apellido1 = null;
		public String apellido2 = null;
	}

	public static class PersonaJuridica
	{
		public String cif = null;
		public String razonSocial = null;
	}

	public static class Domicilio
	{
		public String calle = null;
		public String municipio = null;
		public int codPostal = 0;
		public Descripcion provincia = null;
	}

	public static class Descripcion
	{
		public String descripcion = null;
	}
}
