package com.evrivik.security;

public class Luhn {

	private Luhn() {

	}

	/**
	 * Calculate the Luhn added number and invert it to transform from the LEFT
	 * TO RIGTH algoritm process to RIGTH TO LEFT
	 **/
	public static Long calculateLuhn(Long Number)
	{

		String strNumber = String.valueOf(Number);

		Long sum = 0L;

		// Sumar todos los numeros que no se le aplica el calculo de suma
		// por el numero 2 para y por 2^x

		for (Integer i = 0; i < strNumber.length(); i++) {
			sum = sum + Long.parseLong(strNumber.substring(i, i + 1));
		}

		// Tabla para factores de Cheking de la suma ponderada React
		int delta[]= new int[]{0,1,2,3,4,-4,-3,-2,-1,0};

		// Calcular la suma con el algoritmo de LUHN empezar de derecha a izquierda
		// No se le llama el Checking DIGIT para diferenciarlo del Luhn Checker

		for (Integer i = strNumber.length() - 1;  i >= 0; i = i - 2) {
			// i = Posiciòn del valor

			// Obtener la posicion del valor de la tabla
			Integer deltaRefValue = Integer.parseInt(strNumber.substring(i, i + 1));

			// Obtener el valor delta
			Integer deltaValue    = delta[deltaRefValue];
			sum = sum + deltaValue;
		}

		// Obtener el valor del redondeo de acuerdo al LUHN
		long mod10 = (sum % 10);
		// Obtener el complemento de la suma
		mod10 = 10 - mod10;
		// Si es 10 el modulo 10 complemento es 0
		if (mod10 == 10) {
			mod10 = 0L;
		}
		// Regresa el Luhn checking number
		return (mod10);
	}

	/**
	 * Valida un numero que ha sido generado con un digito luhn contra un nuevo calculo Luhn
	 **/
	public static Boolean validateLuhn(Long Number)
	{
		Boolean isLuhn = Boolean.FALSE;
		String strNumber = String.valueOf(Number);
		// Obtener el CheckingReference del Luhn del numero pasado
		Long ValidateLuhn = Long.parseLong(strNumber.substring(strNumber.length() - 1,  strNumber.length()));
		// Obtener el numero sin el valor del LUHN
		Long NumberWithoutLuhn = Long.parseLong("0" + strNumber.substring(0,  strNumber.length() - 1));
		// Calcular el Luhn del numero anterior
		Long currentLuhn = Luhn.calculateLuhn(NumberWithoutLuhn);
		// Validar contra el Check de LUHN
		if (currentLuhn==ValidateLuhn) {
			isLuhn=Boolean.TRUE;
		}
		// Regresar el valor de la validaciòn
		return(isLuhn);
	}

	/**
	 * remueve el digito Luhn
	 **/
	public static Long removeLuhn(Long Number)
	{
		Long NumberWithoutLuhn = null;
		// Cuando se va a transferir el numero Luhn debe de ser validado para evitar enviar un numero equivocado
		Boolean validation = Luhn.validateLuhn(Number);
		if (validation) {
			String strNumber = String.valueOf(Number);
			// Obtener el Numero sin LUHN para validarlo
			NumberWithoutLuhn = Long.parseLong("0" + strNumber.substring(0,  strNumber.length() - 1));
		}
		return(NumberWithoutLuhn);
	}

	/**
	 * Concatena el checking luhn
	 **/
	public static Long concatenateLuhn(Long Number)
	{
		// Añadir el LUHN al final del numero
		Long intNumber = Long.parseLong(String.valueOf(Number) + Luhn.calculateLuhn(Number));
		// Regresar el valor Luhn
		return(intNumber);
	}
}
