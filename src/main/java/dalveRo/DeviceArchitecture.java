package dalveRo;

/**
 * Enum specifying what type of MCU architecture a device is from.
 */
public enum DeviceArchitecture {
	PIC18,
	PIC16,
	PIC24,
	PIC32,
	AVRMCU8
}
