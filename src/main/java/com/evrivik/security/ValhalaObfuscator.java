package com.evrivik.security;

import com.evrivik.crypto.digest.CRC32;
import com.evrivik.utils.bits.BitsUtils;
import com.evrivik.utils.converters.Base64;
import com.evrivik.utils.exception.UtilsException;
import com.evrivik.utils.random.MersenneTwisterPlus;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ValhalaObfuscator {


	// Codigos de error especificos para esta clase

	public static final int ERROR_INPUT_NULL = -1;
	public static final int ERROR_INPUT_CRC32_MISMATCH = -2;
	public static final int ERROR_INPUT_NOT_OBFUSCATED = -3;

	public static final byte[] Obfuscate(byte[] Input) throws UtilsException
	{
		byte Output[] = null;

		if (Input!=null) {
			// Supplies the single trailing byte that acts as the key for every XOR step below.
			MersenneTwisterPlus random = new MersenneTwisterPlus();

			// Generar el hash de verifacion
			CRC32 Verify = new CRC32();

			// The output size below assumes this hash is four bytes long.
			byte[] Check = Verify.Hash(Input);

			// Construir el arreglo de salida con el buffer, el hash y 1 byte random

			Output = new byte [Input.length + 4 + 1];

			int i;

			for (i=0; i<Input.length; i++)
				Output[i] = Input[i];

			for (i=0; i<Check.length; i++)
				Output[i + Input.length] = Check[i];

			// Añadir el byte random al final
			Output [Output.length - 1] = random.nextByte();

			// Aplicar el cifrado
			int Rotationsxbit;

			// Runs left to right, so Output[i+1] is still unchanged when it is used; the last two
			// bytes are left out because the key byte must stay intact until the end.
			for (i=0; i<Output.length - 2; i++) {
				Rotationsxbit = i % 8;

				byte Rotated = BitsUtils.ByteRightRotation(Output[i+1], Rotationsxbit);

				Output[i] = (byte) (Output[i] ^ Rotated);

				Rotated = BitsUtils.ByteLeftRotation(Output[Output.length-1], Rotationsxbit);

				Output[i] = (byte) (Output[i] ^ Rotated);
			}

			// Index length-2 has only the key byte to its right, so it is XORed with the rotated
			// key alone.
			Rotationsxbit = i % 8;

			byte Rotated = BitsUtils.ByteLeftRotation(Output[Output.length - 1], Rotationsxbit);

			Output[i] = (byte) (Output[i] ^ Rotated);

			i++;

			Rotationsxbit = i % 8;

			// The key byte is rotated only after every other byte has used it; for a 3-byte input,
			// Output has 8 bytes, index 6 is XORed with the key rotated left by 6, and index 7 is
			// rotated left by 7.
			Output[i] = BitsUtils.ByteLeftRotation(Output[i], Rotationsxbit);

		} else {
			throw new UtilsException("Input is NULL",ERROR_INPUT_NULL);
		}

		return(Output);
	}

	public static final String Obfuscate(String Input) throws UtilsException
	{
		String Result = null;

		if (Input!=null) {

			byte[] Binario = Input.getBytes(StandardCharsets.UTF_8);

			Binario = Obfuscate(Binario);

			if (Binario!=null) {
				try {
					Result = Base64.encodeBytes(Binario, 4);
				} catch (IOException ex) {
					throw new UtilsException(ex.getMessage());
				}
			}
		} else {
			throw new UtilsException("Input is NULL", ERROR_INPUT_NULL);
		}

		return(Result);
	}

	public static final byte[] Deobfuscate(byte[] Input) throws UtilsException
	{
		byte[] Output = null;

		if (Input!=null) {
			// Five bytes is the minimum: an empty payload plus four CRC bytes and the key byte.
			if(Input.length>=5) {	// No aprobara una cadena menor a 5bytes
				Input = Input.clone();	// No alterar el arreglo del llamador
				// Generar el hash de verifacion
				CRC32 Verify = new CRC32();

				int Rotationsxbit;

				int i;

				// Revertir el cifrado

				i = Input.length - 1;

				// Undoing the key byte's rotation first restores the key that every later step
				// needs.
				Rotationsxbit = i % 8;

				Input[i] = BitsUtils.ByteRightRotation(Input[i], Rotationsxbit);

				i--;

				Rotationsxbit = i % 8;

				byte Rotated = BitsUtils.ByteLeftRotation(Input[Input.length-1], Rotationsxbit);

				Input[i] = (byte) (Input[i] ^ Rotated);

				i--;

				// Runs right to left, so Input[i+1] is already restored when it is used, mirroring
				// the forward pass.
				for (; i>=0; i--) {
					Rotationsxbit = i % 8;

					Rotated = BitsUtils.ByteLeftRotation(Input[Input.length-1], Rotationsxbit);

					Input[i] = (byte) (Input[i] ^ Rotated);

					Rotated = BitsUtils.ByteRightRotation(Input[i+1], Rotationsxbit);

					Input[i] = (byte) (Input[i] ^ Rotated);
				}

				// cortar los 5 ultimos bytes (hash y byte random)

				Output  = new byte[Input.length -4 -1];

				for (i=0; i<Output.length; i++)
					Output[i] = Input[i];

				byte[] calCheck = Verify.Hash(Output);

				// Compares the CRC bytes at indexes length-5 to length-2 with calCheck[0..3]; the
				// trailing random byte is not checked.
				for (i=Input.length-4-1; i<Input.length -1; i++) {
					if (Input[i] != calCheck[i + 4 + 1 - Input.length]) {
						Output = null;
						throw new UtilsException("Input is NULL", ERROR_INPUT_CRC32_MISMATCH);
					}
				}
			} else {
				throw new UtilsException("Input is NOT RECOGNISED as obfuscated ", ERROR_INPUT_NOT_OBFUSCATED);
			}
		} else {
			throw new UtilsException("Input is NULL", ERROR_INPUT_NULL);
		}

		return(Output);
	}

	public static final String Deobfuscate(String Input) throws UtilsException
	{
		String Result = null;

		if (Input!=null) {
			try {
				byte[] Binario = Base64.decode(Input, 4);

				Binario = Deobfuscate(Binario);

				if ( Binario!=null) {
					Result = new String(Binario, StandardCharsets.UTF_8);
				}

			} catch (IOException ex) {
				throw new UtilsException(ex.getMessage());
			}
		} else {
			throw new UtilsException("Input is NULL", ValhalaObfuscator.ERROR_INPUT_NULL);
		}

		return(Result);
	}
}
