package com.cyvanor.cloudservices.data.repositories

private const val NTP_PACKET_SIZE = 48
/**
 * The NTP mode is held in the low three bits of the first header byte.
 */
private const val NTP_MODE_MASK = 0x07
private const val NTP_SERVER_RESPONSE_MODE = 4
private const val NTP_CLIENT_REQUEST_HEADER: Byte = 0x1B
private const val UDP_RESPONSE_BUFFER_SIZE = 512
