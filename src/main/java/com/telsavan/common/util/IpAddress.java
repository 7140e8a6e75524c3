/*
 * Parses an IPv4 specification into an inclusive pair of low and high InetAddress bounds that are
 * fixed at construction. The specification can be a leading '*' wildcard, an address with a '/'
 * mask width, a dotted 'low-high' range, or a single address or host name. Containment, ordering
 * and equality all work on those bounds, using the unsigned octet-by-octet comparison in isBefore
 * and isAfter. Subnet text goes through parseSubnet, which normalizes the address to four octets,
 * turns the width into a dotted mask and derives the boundary addresses octet by octet. The
 * original text is kept as toString and also feeds isWildcard and determineBroadcast.
 */
package com.telsavan.common.util;

import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * Confirgurable model of Ip Addresses. Can be a wildcard address,
 * an IP Range, a subnet, or a single address.
 */
public class IpAddress {

    /** The wild card symbol. */
    public static final char WILDCARD_SYMBOL = '*';

    /**
     * The wildcard mask expressed as a number.
     */
    public static final int WILDCARD_MASK = 0;

    /**
     * The range separator.
     */
    public static final char RANGE_SEPARATOR = '-';

    /**
     * The subnet separator.
     */
    public static final char SUBNET_MASK = '/';

    /**
     * Defines a subnet mask of nothing.
     */
    public static final int NO_SUBNET_MASK = 32;

    private static final String WILDCARD_RANGE = "0.0.0.0-255.255.255.255";

    /**
     * Inclusive bounds, swapped by the constructor if needed so lowValue is never after highValue
     * in unsigned octet order.
     */
    private final InetAddress lowValue;
    private final InetAddress highValue;
    /**
     * Holds 0 for the wildcard, 32 for a single address, -1 for a dotted range, and otherwise the
     * width after '/'; isWildcard and isSingleValue test it.
     */
    private final int subnetMask;
    /**
     * Only the subnet branch computes a real mask here; every other branch stores 255.255.255.255.
     */
    private final String subnetMaskString;
    /**
     * Returned by toString and compared against in isWildcard.
     */
    private final String originalText;

    public IpAddress(String ipAddress) throws Exception {
        this(ipAddress, ipAddress);
    }

    /**
     * Picks one branch by the shape of the text, testing in order: a '*' in first position, a '/'
     * anywhere, a dotted range pattern, and finally anything else as a single address.
     */
    private IpAddress(String originalText, String ipAddress) throws Exception {
        this.originalText = originalText;
        InetAddress[] resolvedAddresses = null;
        try {
            if (ipAddress.indexOf(WILDCARD_SYMBOL) == 0) {
                this.subnetMask = WILDCARD_MASK;
                this.subnetMaskString = "255.255.255.255";
                resolvedAddresses = splitRange(WILDCARD_RANGE);
            } else if (ipAddress.indexOf(SUBNET_MASK) >= 0) {
                this.subnetMask = getSubnetMask(ipAddress);
                this.subnetMaskString = determineSubnetMask(this.subnetMask);
                resolvedAddresses = parseSubnet(ipAddress);
            } else if (ipAddress.matches("[0-9.]*-[0-9.]+")) {
                // A range of two dotted addresses has no mask width, so it uses neither the
                // wildcard nor the single-address value.
                this.subnetMask = -1;
                this.subnetMaskString = "255.255.255.255";
                resolvedAddresses = splitRange(ipAddress);
            } else {
                this.subnetMask = NO_SUBNET_MASK;
                this.subnetMaskString = "255.255.255.255";
                // getByName accepts a literal address or resolves a host name; an unknown host
                // raises UnknownHostException, which is an IOException and is caught below.
                InetAddress inetAddress = InetAddress.getByName(ipAddress);
                resolvedAddresses = new InetAddress[] { inetAddress, inetAddress };
            }
            // splitRange returns null when the text has no '-', so both bounds are checked before
            // they are ordered.
            if (resolvedAddresses == null || resolvedAddresses.length < 2
                || resolvedAddresses[0] == null || resolvedAddresses[1] == null) {
                throw new Exception("Unable to parse '" + originalText
                    + "' into a range or subnet mask.");
            }
            if (isAfter(resolvedAddresses[0], resolvedAddresses[1])) {
                lowValue = resolvedAddresses[1];
                highValue = resolvedAddresses[0];
            } else {
                lowValue = resolvedAddresses[0];
                highValue = resolvedAddresses[1];
            }
        } catch (IOException ioException) {
            // Only IOExceptions are rewrapped with the original text; other exceptions from
            // parsing propagate as thrown.
            throw new Exception("Unable to parse '" + originalText 
                + "' into a range or subnet mask.", ioException);
        }
    }

    public InetAddress getLowValue() {
        return lowValue;
    }

    public InetAddress getHighValue() {
        return highValue;
    }

    /**
     * Always a one-element array holding this object.
     */
    public IpAddress[] getAllIpAddresses() {
        return new IpAddress[] { this };
    }

    public String getSubnetMaskString() {
        return subnetMaskString;
    }

    public boolean includes(IpAddress ipAddress) {
        boolean returnValue = false;
        if (ipAddress == null) {
            returnValue = false;
        } else if (this == ipAddress) {
            returnValue = true;
        } else if (isWildcard()) {
            returnValue = true;
        } else {
            IpAddress ipAddressObject = ipAddress;
            if (isBefore(ipAddressObject.getLowValue(), getLowValue())
                || isAfter(ipAddressObject.getHighValue(), getHighValue())) {
                returnValue = false;
            } else {
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Compares two IpAddress objects. Attempts to sort from widest range to most specific range
     * when used with sort.
     * 
     * @param obj
     *          The object to compare to.
     * @return 1 if obj is less specific than the object, 0 if they are of equal specification, -1 if
     *         obj is more specific
     */
    public int compareTo(Object obj) {
        int returnValue = 0;
        if (obj == null || !(obj instanceof IpAddress)) {
            returnValue = -1; // null and anything else is either first or there's an error.
        } else {
            // A wildcard compared with a non-wildcard returns 1 before equality is checked; other
            // pairs equal by bounds return 0.
            if (isWildcard() && !((IpAddress) obj).isWildcard()) {
                returnValue = 1;
            } else if (this.equals(obj)) {
                returnValue = 0;
            } else {
                returnValue = compareTo((IpAddress) obj);
            }
        }
        return returnValue;
    }

    /**
     * Delegate method for compareTo.
     */
    private int compareTo(IpAddress ipAddressRange) {

        int returnValue = -1;

        // A non-wildcard compared with a wildcard returns -1, mirroring the check in the public
        // compareTo.
        if (!isWildcard() && ipAddressRange.isWildcard()) {
            returnValue = -1;
        } else if (isWildcard() && !ipAddressRange.isWildcard()) {
            returnValue = 1;
        } else if (isSame(getLowValue(), ipAddressRange.getLowValue())) {
            if (isSame(getHighValue(), ipAddressRange.getHighValue())) {
                returnValue = 0;
            } else if (isBefore(ipAddressRange.getHighValue(), getHighValue())) {
                returnValue = 1;
            } else if (isAfter(ipAddressRange.getHighValue(), getHighValue())) {
                returnValue = -1;
            } else {
                returnValue = -1;
            }
        } else if (isBefore(ipAddressRange.getLowValue(), getLowValue())) {
            returnValue = 1;
        } else if (isAfter(ipAddressRange.getLowValue(), getLowValue())) {
            returnValue = -1;
        } else {
            returnValue = -1;
        }
        return returnValue;
    }

    public boolean isSingleValue() {
        return !isWildcard() && (subnetMask == NO_SUBNET_MASK || getLowValue().equals(getHighValue()));
    }

    /**
     * Always false for this class.
     */
    public boolean isResolvable() {
        return false;
    }

    /**
     * Mask 0 is set by a leading '*' and also by a '/0' subnet; the text checks match exactly '*'
     * or the full range string.
     */
    public boolean isWildcard() {
        return subnetMask == WILDCARD_MASK || toString().equals(String.valueOf(WILDCARD_SYMBOL))
                || toString().equals(WILDCARD_RANGE);
    }

    @Override
    public boolean equals(Object obj) {
        boolean returnValue = false;
        if (obj == null || !(obj instanceof IpAddress)) {
            returnValue = false;
        } else {
            IpAddress other = (IpAddress) obj;
            if (getLowValue().equals(other.getLowValue()) && getHighValue().equals(other.getHighValue())) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Width 0 is special-cased to all ones. Otherwise it builds a 32-character bit string with
     * width leading '1's and reads each 8-character slice as a base-2 octet. For example, 20
     * becomes 11111111 11111111 11110000 00000000, that is 255.255.240.0. Widths outside 0 to 32
     * throw.
     */
    public static final String determineSubnetMask(int subnetMaskInt) throws Exception {
        int width = subnetMaskInt;
        if (width == WILDCARD_MASK) {
            // wildcard requires 255.255.255.255
            return "255.255.255.255";
        } else if (width <= 32 && width >= 0) {
            char array[] = new char[32];
            // default all to zero
            for (int counter = 0; counter < array.length; counter++) {
                array[counter] = '0';
            }

            for (int counter = 0; counter < width; counter++) {
                array[counter] = '1';
            }

            String binString = new String(array);
            String first = new String(binString.substring(0, 8));
            String second = new String(binString.substring(8, 16));
            String third = new String(binString.substring(16, 24));
            String forth = new String(binString.substring(24));
            int firstInt = Integer.parseInt(first, 2);
            int secondInt = Integer.parseInt(second, 2);
            int thirdInt = Integer.parseInt(third, 2);
            int forthInt = Integer.parseInt(forth, 2);
            return Integer.toString(firstInt) + "." + Integer.toString(secondInt) + "."
                + Integer.toString(thirdInt) + "." + Integer.toString(forthInt);
        } else {
            throw new Exception("Subnet Mask Integer: " + width + " is invalid.  " + "Number should be between "
                + WILDCARD_MASK + " and " + NO_SUBNET_MASK);
        }
    }

    /**
     * Tests only for the '/' separator.
     */
    public static final boolean isRange(String value) {
        return (value != null && value.indexOf(SUBNET_MASK) >= 0);
    }

    /**
     * Matches '*' anywhere in the text, while the constructor takes the wildcard branch only when
     * '*' comes first.
     */
    public static final boolean isWildcard(String value) {
        return (value != null && value.indexOf(WILDCARD_SYMBOL) >= 0);
    }

    /**
     * Splits at the first '-'. An empty low part takes the high part, an empty high part throws,
     * and text without '-' returns null. Each part goes through InetAddress.getByName, so host
     * names are resolved as well.
     */
    protected static final InetAddress[] splitRange(String range) throws IOException, Exception {
        if (range == null) {
            throw new Exception("SplitRange cannont split null");
        } else {
            int splitIndex = range.indexOf(RANGE_SEPARATOR);
            if (splitIndex >= 0) {
                String lowPart = range.substring(0, splitIndex);
                String highPart = range.substring(splitIndex + 1);

                if (lowPart == null || lowPart.length() == 0) {
                    if (highPart != null && highPart.length() != 0) {
                        lowPart = highPart;
                    } else {
                        throw new Exception("'" + range + "' is not a valid ip address range.");
                    }
                }
                if (highPart == null || highPart.length() == 0) {
                    throw new Exception("'" + range + "' is not a valid ip address range.");
                }
                InetAddress addresses[] = new InetAddress[] { InetAddress.getByName(lowPart),
                        InetAddress.getByName(highPart) };
                return addresses;
            } else {
                return null;
            }
        }
    }

    private static final int getSubnetMask(String subnet) throws Exception {
        String splitSubnet[] = splitSubnet(subnet);
        try {
            return Integer.valueOf(splitSubnet[1]).intValue();
        } catch (NumberFormatException ex) {
            throw new Exception("Mask in ip address '" + subnet + "' is not valid.", ex);
        }
    }

    protected static final InetAddress[] parseSubnet(String subnet) throws IOException, Exception {
        String subnetParts[] = splitSubnet(subnet);
        if (subnetParts == null || subnetParts.length < 1) {
            throw new Exception("Unsplittable subnet value:" + subnet);
        } else {
            String unpaddedIP = subnetParts[0];
            int mask = getSubnetMask(subnet);
            if (!isMaskValid(mask)) {
                throw new Exception("Mask '" + mask + "' is not valid.");
            } else {
                unpaddedIP = padIpToMask(unpaddedIP, mask);
                String boundryIPs[] = getBoundryIpAddresses(unpaddedIP, mask);
                String lowValue = boundryIPs[0];
                String highValue = boundryIPs[1];
                byte bytesLow[] = toBytes(lowValue);
                byte bytesHigh[] = toBytes(highValue);
                return (new InetAddress[] { InetAddress.getByAddress(bytesLow),
                        InetAddress.getByAddress(bytesHigh) });
            }
        }
    }

    /**
     * Splits at the first '/' into address text and mask text, or returns null when there is no
     * '/'.
     */
    protected static final String[] splitSubnet(String subnet) {
        int splitIndex = subnet.indexOf(SUBNET_MASK);
        if (splitIndex >= 0) {
            String address = subnet.substring(0, splitIndex);
            String mask = subnet.substring(splitIndex + 1);
            return (new String[] { address, mask });
        } else {
            return null;
        }
    }

    /**
     * Accepts widths 0 through 32 inclusive.
     */
    protected static final boolean isMaskValid(int mask) {
        return mask >= WILDCARD_MASK && mask <= NO_SUBNET_MASK;
    }

    protected static final String padIpToMask(String inAddress, int mask) {
        byte b[] = toBytes(inAddress);
        return convertByte(b[0]) + "." + convertByte(b[1]) + "." + convertByte(b[2]) + "."
                + convertByte(b[3]);
    }

    /**
     * Maps a signed byte onto 0 to 255; for example, -56 becomes 200.
     */
    protected static final int convertByte(byte byteToConvert) {
        int value = byteToConvert;
        if (value >= 0) {
            return value;
        } else {
            return 256 + value;
        }
    }

    /**
     * Compares raw address bytes position by position over the first address's length.
     */
    protected static final boolean isSame(InetAddress first, InetAddress second) {
        byte firstBytes[] = first.getAddress();
        byte secondBytes[] = second.getAddress();
        for (int loop = 0; loop < firstBytes.length; loop++) {
            if (firstBytes[loop] != secondBytes[loop]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true is the first InetAddress occurs before the second.
     * 
     * @param first
     *          The first ip.
     * @param second
     *          The second ip.
     * @return true if the first ip occurs before the second.
     */
    protected static final boolean isBefore(InetAddress first, InetAddress second) {
        byte firstBytes[] = first.getAddress();
        byte secondBytes[] = second.getAddress();
        for (int loop = 0; loop < firstBytes.length; loop++) {
            int temp = convertByte(firstBytes[loop]) - convertByte(secondBytes[loop]);
            if (temp < 0) {
                return true;
            } else if (temp > 0) {
                return false;
            }
        }
        return false;
    }

    protected static final boolean isAfter(InetAddress first, InetAddress second) {
        byte firstBytes[] = first.getAddress();
        byte secondBytes[] = second.getAddress();
        for (int loop = 0; loop < firstBytes.length; loop++) {
            int temp = convertByte(firstBytes[loop]) - convertByte(secondBytes[loop]);

            if (temp > 0) {
                return true;
            } else if (temp < 0) {
                return false;
            }
        }
        return false;
    }

    /**
     * Walks the mask and address octets together. A 255 mask octet copies the address octet into
     * both bounds, and a 0 octet stops the walk at that index. A partial octet is resolved and
     * then skipped. Every octet from the stopping point on becomes 255 in the high bound and 0 in
     * the low bound.
     */
    protected static final String[] getBoundryIpAddresses(String ipAddress, int subnetMask) throws Exception {
        boolean maskCompleted = false;
        String maskString = determineSubnetMask(subnetMask);
        String[] ipNumberArray = getOctetArrayAsStrings(maskString);
        String[] addressNumberArray = getOctetArrayAsStrings(ipAddress);
        String[] maxIPAddress = new String[4];
        String[] minIPAddress = new String[4];

        if (ipNumberArray.length == 4 && addressNumberArray.length == 4) {
            int i = 0;
            for (; i < ipNumberArray.length; ++i) {
                String ipNumber = ipNumberArray[i];
                String addressNumber = addressNumberArray[i];

                if (ipNumber.equals("255")) {
                    maxIPAddress[i] = addressNumber;
                    minIPAddress[i] = addressNumber;
                } else if (ipNumber.equals("0")) {
                    maskCompleted = true;
                } else {
                    // partial octet: host bits set for the maximum, cleared for the minimum
                    byte b = (new Integer(ipNumber)).byteValue();
                    // Partial mask octets run from 128 to 254, negative as bytes, so ~b is the
                    // small positive host mask. For 240, b is -16 and ~b is 15; address octet 5
                    // then gives a maximum of 5|15=15 and a minimum of 5&-16=0.
                    maxIPAddress[i] = String.valueOf((new Integer(addressNumber)).intValue() | ~b);
                    minIPAddress[i] = String.valueOf((new Integer(addressNumber)).intValue() & b);
                    maskCompleted = true;
                    // Moves past the partial octet so the fill below starts at the next one.
                    ++i;
                }
                if (maskCompleted) {
                    for (int j = i; j < 4; j++) {
                        maxIPAddress[j] = "255";
                        minIPAddress[j] = "0";
                    }
                    break;
                }
            }
            String lowIP = minIPAddress[0] + "." + minIPAddress[1] + "." + minIPAddress[2] + "."
                    + minIPAddress[3];
            String highIP = maxIPAddress[0] + "." + maxIPAddress[1] + "." + maxIPAddress[2] + "."
                    + maxIPAddress[3];
            return new String[] { lowIP, highIP };
        } else {
            throw new Exception("Error occured while processing ip address in IpAddressRange.");
        }
    }

    /**
     * Trims the text, splits it on '.', checks each token is 0 to 255, and pads absent octets with
     * "0", so '10.1' gives [10, 1, 0, 0]. More than four tokens returns null, and a non-numeric
     * token throws NumberFormatException.
     */
    protected static final String[] getOctetArrayAsStrings(String ipAddress) throws Exception {
        ipAddress = ipAddress.trim();
        StringTokenizer ST = new StringTokenizer(ipAddress, ".");
        if (ST.countTokens() > 4) {
            return null;
        }
        String[] IPNumberArray = new String[4];
        int index = 0;
        int oktek = ST.countTokens();
        Integer integ;

        for (index = 0; index < oktek; index++) {
            IPNumberArray[index] = ST.nextToken();
            // Verify the number by converting to Integer
            integ = new Integer(IPNumberArray[index]);
            if (integ.intValue() > 255 || integ.intValue() < 0)
                throw new Exception(" The value: " + IPNumberArray[index] + " is not valid for an IP address");
        }

        if (index < 4) {
            for (; index < 4; index++) {
                IPNumberArray[index] = "0";
            }
        }
        return IPNumberArray;
    }

    public static IpAddress determineBroadcast(IpAddress ip, IpAddress mask) throws Exception {
        String ipString = "";
        byte[] ipBytes = IpAddress.toBytes(ip.toString());
        byte[] maskBytes = IpAddress.toBytes(mask.toString());
        if (ipBytes.length == maskBytes.length && ipBytes.length == 4) {
            // convert the mask to an inverted mask
            byte[] invertedMaskBytes = new byte[ipBytes.length];
            byte[] broadcastBytes = new byte[ipBytes.length];
            for (int i = 0; i < ipBytes.length; i++) {
                invertedMaskBytes[i] = (byte) ~maskBytes[i];
            }
            int[] unsignedBroadcastBytes = new int[ipBytes.length];
            for (int i = 0; i < ipBytes.length; i++) {
                broadcastBytes[i] = (byte) (ipBytes[i] & maskBytes[i]);
                broadcastBytes[i] |= invertedMaskBytes[i];
                if (broadcastBytes[i] < 0) {
                    unsignedBroadcastBytes[i] = broadcastBytes[i] + 256;
                } else {
                    unsignedBroadcastBytes[i] = broadcastBytes[i];
                }
            }
            ipString =
                    unsignedBroadcastBytes[0] + "." + unsignedBroadcastBytes[1] + "." + unsignedBroadcastBytes[2]
                            + "." + unsignedBroadcastBytes[3];

        }
        return new IpAddress(ipString);
    }

    /**
     * Converts a string IP4 address into an Array of bytes. A null string gives all zeros.
     * 
     * @param value
     *          The ip 4 address.
     * @return The ip as a 4 byte array.
     */
    public static byte[] toBytes(final String value) {
        byte[] bytes = new byte[4];
        if (value == null) {
            bytes[0] = 0;
            bytes[1] = 0;
            bytes[2] = 0;
            bytes[3] = 0;
        } else {
            int last = 0;
            for (int loop = 0; loop < bytes.length; loop++) {
                int newLast = value.indexOf('.', last);
                if (newLast < 0) {
                    String currentValue = value.substring(last);
                    if (currentValue == null || currentValue.length() <= 0) {
                        bytes[loop] = 0;
                    } else {
                        // Parsed as a long and narrowed to a byte, so 128 to 255 are stored as
                        // negative bytes and read back through convertByte.
                        bytes[loop] = (byte) Long.parseLong(currentValue);
                    }
                    // Setting the position to the end makes every later octet read an empty
                    // substring and become 0.
                    last = value.length();
                } else {
                    bytes[loop] = (byte) Long.parseLong(value.substring(last, newLast));
                    last = newLast + 1;
                }
            }
        }
        return bytes;
    }

    /**
     * Returns the text this address was created from.
     */
    @Override
    public String toString() {
        return originalText;
    }
}
