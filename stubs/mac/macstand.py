#!/usr/bin/python3
# macstand: stand-in for a Mac (Mac OS X 10.4 to 10.11) and the command-line tools the wizard runs
# (networksetup, airport, ifconfig, ipconfig, ioreg, system_profiler, scutil, profiles, security,
# plutil, defaults, softwareupdate, open, osascript, sw_vers, md5, certtool, sudo) and of the helper
# bundle maccmd.app (maccmd, maccmd2, NetworkAssistant). Only the options and outputs the project's
# parsers read are here. The whole Mac lives in one folder, $MACSTAND_STATE (default
# /var/lib/macstand): state.json (interfaces, radio, joined network, 802.1X state, networks in range,
# installed profiles, keychains, trust settings, locations, proxies) and Library/, the Mac's
# /Library (install.sh links /Library to it), where the plists the code reads are kept up to date.
# Usage: macstand.py TOOL [ARGS...]  (install.sh makes one small entry point per tool)
import base64, fcntl, hashlib, json, os, plistlib, re, shlex, subprocess, sys, time, uuid, zipfile, tarfile, io

STATE = os.environ.get('MACSTAND_STATE', '/var/lib/macstand')
SC = os.path.join(STATE, 'Library/Preferences/SystemConfiguration')
PREFS, AIRPREFS = os.path.join(SC, 'preferences.plist'), os.path.join(SC, 'com.apple.airport.preferences.plist')
EAPOL = os.path.join(SC, 'com.apple.network.eapolclient.configuration.plist')
ALF = os.path.join(STATE, 'Library/Preferences/com.apple.alf.plist')
EAP_ITEM = 'com.apple.network.eap.user.item.wlan.ssid.'
# The helper is given the short security names; the Mac's plists keep the long ones.
SECURITY = {'ANY': 'Any', 'OPEN': 'Open', 'WEP': 'WEP', '8021XWEP': '802.1X WEP', 'WPA': 'WPA Personal',
            'WPAE': 'WPA Enterprise', 'WPA2': 'WPA2 Personal', 'WPA2E': 'WPA2 Enterprise'}
POLICIES = {'basic': 'KoZIhvdjZAEC', 'ssl': 'KoZIhvdjZAED', 'smime': 'KoZIhvdjZAEI', 'eap': 'KoZIhvdjZAEJ',
            'IPSec': 'KoZIhvdjZAEL', 'iChat': 'KoZIhvdjZAEM', 'pkinitClient': 'KoZIhvdjZAEO',
            'pkinitServer': 'KoZIhvdjZAEP', 'codeSign': 'KoZIhvdjZAEQ'}


def initial_state():
    """A MacBook with Wi-Fi on en0 (joined to HomeNet) and an unplugged Ethernet port on en1."""
    return {
        'version': '10.11.6', 'computer': 'Stand-in MacBook', 'uuid': '5B3F2C8E-7A41-4C6B-9D2E-1F0A3B4C5D6E',
        'admin': {'user': 'admin', 'password': 'admin'}, 'sudo_cached': False, 'helper': False,
        'interfaces': {
            'en0': {'port': 'Wi-Fi', 'mac': '60:c5:47:0a:1b:2c', 'wifi': True},
            'en1': {'port': 'Ethernet', 'mac': '60:c5:47:0a:1b:2d', 'wifi': False, 'cable': False}},
        'services': [{'name': 'Wi-Fi', 'device': 'en0', 'enabled': True, 'ipv6': 'Automatic', 'proxy': {}},
                     {'name': 'Ethernet', 'device': 'en1', 'enabled': True, 'ipv6': 'Automatic', 'proxy': {}}],
        'locations': ['Automatic'], 'location': 'Automatic',
        'power': True, 'joined': 'HomeNet', 'address': {},
        # Networks in range. Enterprise ones accept the listed users (any user when none are listed).
        'air': [{'ssid': 'HomeNet', 'security': 'WPA2 Personal', 'psk': 'home-secret', 'net': '127.0.10'},
                {'ssid': 'CampusGuest', 'security': 'Open', 'net': '127.0.20'},
                {'ssid': 'CampusHome', 'security': 'WPA2 Personal', 'psk': 'campus-home-2015', 'net': '127.0.21'},
                {'ssid': 'CampusSecure', 'security': 'WPA2 Enterprise', 'users': {'student': 'Campus-2015'}, 'net': '127.0.22'}],
        'preferred': [{'ssid': 'HomeNet', 'security': 'WPA2 Personal'}],
        'eap': {},            # interface -> {state, supplicant, client, type, user}
        'profiles8021x': [],  # user 802.1X profiles: {name, ssid, eap}
        'system8021x': {},    # service -> eap config
        'config_profiles': {'user': [], 'system': []},
        'keychain': [{'keychain': 'system', 'service': 'AirPort', 'account': 'HomeNet', 'password': 'home-secret'}],
        'certs': [], 'trust': {'user': {}, 'admin': {}}, 'identities': {},
        'firewall': {'state': 0, 'stealth': 0}, 'software_update': {'automatic': 1, 'frequency': 7},
    }


# ---------------------------------------------------------------- state
class Mac:
    def __enter__(self):
        os.makedirs(STATE, exist_ok=True)
        self.lock = open(os.path.join(STATE, '.lock'), 'a')
        fcntl.flock(self.lock, fcntl.LOCK_EX)
        path = os.path.join(STATE, 'state.json')
        self.s = json.load(open(path)) if os.path.exists(path) else initial_state()
        self.before = json.dumps(self.s, sort_keys=True)
        return self.s

    def __exit__(self, *exc):
        if json.dumps(self.s, sort_keys=True) != self.before or not os.path.exists(PREFS):
            json.dump(self.s, open(os.path.join(STATE, 'state.json.new'), 'w'), indent=1)
            os.replace(os.path.join(STATE, 'state.json.new'), os.path.join(STATE, 'state.json'))
            render(self.s)
        fcntl.flock(self.lock, fcntl.LOCK_UN)


def wifi_dev(s):
    return next(d for d, i in s['interfaces'].items() if i['wifi'])


def service(s, name):
    return next((v for v in s['services'] if v['name'] == name), None)


def service_of(s, dev):
    return next((v for v in s['services'] if v['device'] == dev), None)


def air(s, ssid):
    return next((a for a in s['air'] if a['ssid'] == ssid), None)


def ip_of(s, dev):
    """en0 has an address while joined; the wired port while its cable is in (it never is here)."""
    i = s['interfaces'][dev]
    if i['wifi'] and s['power'] and s['joined']:
        net = (air(s, s['joined']) or {}).get('net', '127.0.99')
        return net + '.' + str(20 + sum(map(ord, s['uuid'])) % 200), net + '.1'
    if not i['wifi'] and i.get('cable'):
        return '127.0.40.23', '127.0.40.1'
    return None, None


def sid(text):
    return str(uuid.uuid5(uuid.NAMESPACE_OID, text)).upper()


def render(s):
    """Writes the SystemConfiguration plists from the state, as the Mac keeps them."""
    os.makedirs(SC, exist_ok=True)
    services = {sid(v['name']): {
        'UserDefinedName': v['name'], '__INACTIVE__': not v['enabled'],
        'Interface': {'DeviceName': v['device'], 'Hardware': 'AirPort' if s['interfaces'][v['device']]['wifi'] else 'Ethernet',
                      'Type': 'Ethernet', 'UserDefinedName': v['name']},
        'IPv4': {'ConfigMethod': 'DHCP'}, 'IPv6': {'ConfigMethod': v['ipv6']}, 'Proxies': proxies_plist(v['proxy'])}
        for v in s['services']}
    for v in services.values():
        if not v['__INACTIVE__']:
            del v['__INACTIVE__']
    sets = {}
    for loc in s['locations']:
        dev = wifi_dev(s)
        airport = {'PowerEnabled': s['power'], 'JoinMode': 'Preferred', 'JoinModeFallback': ['Prompt'],
                   'MACAddress': s['interfaces'][dev]['mac'], 'RememberRecentNetworks': True, 'RequireAdmin': False,
                   'PreferredNetworks': [{'SSID_STR': p['ssid'], 'SecurityType': p['security'],
                                          'Unique Network ID': sid('net' + p['ssid']),
                                          'Unique Password ID': sid('pw' + p['ssid'])} for p in s['preferred']]}
        sets[sid('set' + loc)] = {'UserDefinedName': loc, 'Network': {
            'Global': {'IPv4': {'ServiceOrder': list(services)}},
            'Service': {k: {'__LINK__': '/NetworkServices/' + k} for k in services},
            'Interface': {dev: {'AirPort': airport}}}}
    write_plist(PREFS, {'CurrentSet': '/Sets/' + sid('set' + s['location']), 'NetworkServices': services, 'Sets': sets,
                        'System': {'System': {'ComputerName': s['computer']}}})
    known = {}
    for p in s['preferred']:
        known[sid('net' + p['ssid'])] = {'SSID_STR': p['ssid'], 'SecurityType': p['security'],
                                         'Unique Password ID': sid('pw' + p['ssid'])}
    write_plist(AIRPREFS, {'KnownNetworks': known, 'PreferredOrder': list(known), 'Version': 2200})
    profiles = {}
    for scope in ('user', 'system'):
        for cp in s['config_profiles'][scope]:
            for pl in cp['payloads']:
                if pl.get('eap') is not None:
                    profiles[pl['uuid']] = {'EAPClientConfiguration': pl['eap'], 'UserDefinedName': pl['name'],
                                            'Wireless Network': pl.get('ssid', ''), 'Information': {
                                                'com.apple.mcx.configurationprofiles.8021X': {
                                                    'PayloadUUID': pl['uuid'], 'PayloadIdentifier': cp['identifier']}}}
    write_plist(EAPOL, {'Profiles': profiles})
    if not os.path.exists(ALF):
        write_plist(ALF, {'globalstate': s['firewall']['state'], 'stealthenabled': s['firewall']['stealth']})


def take_preferences(s, prefs):
    """A preferences.plist copied in by the helper: the Mac now has its radio power and preferred networks."""
    cur = prefs.get('Sets', {}).get(prefs.get('CurrentSet', '').split('/')[-1], {})
    airport = cur.get('Network', {}).get('Interface', {}).get(wifi_dev(s), {}).get('AirPort')
    if airport is not None:
        s['power'] = airport.get('PowerEnabled', s['power'])
        s['preferred'] = [{'ssid': p.get('SSID_STR', ''), 'security': p.get('SecurityType', 'Open')}
                          for p in airport.get('PreferredNetworks', [])]


def proxies_plist(p):
    d = {'HTTPEnable': 1 if p.get('mode') == 1 else 0, 'ProxyAutoDiscoveryEnable': 1 if p.get('mode') == 2 else 0,
         'ProxyAutoConfigEnable': 1 if p.get('mode') == 3 else 0}
    if p.get('mode') == 1:
        d.update(HTTPProxy=p['server'], HTTPPort=int(p['port'] or 0))
    if p.get('mode') == 3:
        d['ProxyAutoConfigURLString'] = p['url']
    return d


def write_plist(path, value, fmt=plistlib.FMT_XML):
    os.makedirs(os.path.dirname(path) or '.', exist_ok=True)
    with open(path + '.new', 'wb') as f:
        plistlib.dump(value, f, fmt=fmt, sort_keys=False)
    os.replace(path + '.new', path)


def read_plist(path):
    with open(path, 'rb') as f:
        return plistlib.load(f)


def xml(value):
    return plistlib.dumps(value, sort_keys=False).decode()


def out(*lines):
    for line in lines:
        print(line)


def fail(msg, code=1):
    sys.stderr.write(msg + '\n')
    sys.exit(code)


# ---------------------------------------------------------------- joining and 802.1X
def creds_ok(s, net, eap):
    """The network's authentication server: EAP-TLS with an identity the Mac holds, or a user and
    password it knows (any, when the network lists no users)."""
    user, pw = eap.get('UserName', ''), eap.get('UserPassword', '')
    if 13 in eap.get('AcceptEAPTypes', []) and not pw:
        return eap.get('TLSIdentityHandle', eap.get('PayloadCertificateUUID', '')) in s['identities'] or \
            bool(s['identities']) and not eap.get('TLSIdentityHandle')
    users = net.get('users') or {}
    return bool(user and pw) and (not users or users.get(user) == pw)


def eap_for(s, ssid):
    """The 802.1X configuration the Mac holds for an SSID: installed profile, then a user profile."""
    for scope in ('user', 'system'):
        for cp in s['config_profiles'][scope]:
            for pl in cp['payloads']:
                if pl.get('ssid') == ssid and pl.get('eap') is not None:
                    eap = dict(pl['eap'])
                    item = keychain_find(s, EAP_ITEM + ssid, None)
                    if item and not eap.get('UserPassword'):
                        eap.setdefault('UserName', item['account'] if item['service'] == EAP_ITEM + ssid else item['service'])
                        eap['UserPassword'] = item['password']
                    return eap
    for p in s['profiles8021x']:
        if p['ssid'] == ssid:
            return p['eap']
    return None


def authenticate(s, dev, net, eap):
    ok = eap is not None and creds_ok(s, net, eap)
    need = [] if eap is None or eap.get('UserName') else ['UserName']
    if eap is not None and not eap.get('UserPassword') and not eap.get('TLSIdentityHandle'):
        need.append('UserPassword')
    s['eap'][dev] = {'state': 'Running', 'supplicant': 4 if ok else (1 if need else 5),
                     'client': 0 if ok else (3 if need else 1), 'required': need,
                     'type': 'TLS' if eap and 13 in eap.get('AcceptEAPTypes', []) else 'PEAP',
                     'user': (eap or {}).get('UserName', '')}
    return ok


def join(s, dev, ssid, password):
    """networksetup -setairportnetwork: joins a network in range; returns an error text or None."""
    net = air(s, ssid)
    if not s['power']:
        return 'Error: The airport power is off.'
    if net is None:
        return 'Could not find network %s.' % ssid
    known = [k['password'] for k in s['keychain'] if ssid in (k['service'], k['account']) and
             {'AirPort', 'AirPort Network'} & {k['service'], k['account']}]
    if net['security'] == 'WPA2 Personal':
        if net['psk'] not in [password] + known:
            return 'Failed to join network %s.\nError: -3900  The operation couldn\'t be completed.' % ssid
    s['joined'] = ssid
    s['eap'].pop(dev, None)
    if net['security'] == 'WPA2 Enterprise':
        authenticate(s, dev, net, eap_for(s, ssid))
    if not any(p['ssid'] == ssid for p in s['preferred']):
        s['preferred'].append({'ssid': ssid, 'security': net['security']})
    return None


def power(s, on):
    """Turns the radio off (leaving the network) or on (joining the first preferred network it can)."""
    was, s['power'] = s['power'], on
    dev = wifi_dev(s)
    if not on:
        s['joined'] = ''
        s['eap'].pop(dev, None)
    elif not was:
        for p in s['preferred']:
            net = air(s, p['ssid'])
            if net and (net['security'] != 'WPA2 Personal' or any(p['ssid'] in (k['service'], k['account']) for k in s['keychain'])) and \
                    (net['security'] != 'WPA2 Enterprise' or eap_for(s, p['ssid']) is not None):
                if join(s, dev, p['ssid'], None) is None:
                    break


def keychain_find(s, a, b, chain=None):
    """Finds a keychain item by its service and account; callers name the two in either order."""
    for k in s['keychain']:
        if chain and k['keychain'] != chain:
            continue
        if {k['service'], k['account']} >= {x for x in (a, b) if x is not None}:
            return k
    return None


def keychain_name(path):
    return 'system' if path == 'system' or path.startswith('/Library/Keychains/System') else 'login'


# ---------------------------------------------------------------- configuration profiles
def install_profile(s, data, scope):
    pl = plistlib.loads(data if isinstance(data, bytes) else data.encode())
    ident = pl.get('PayloadIdentifier', '')
    remove_profile(s, ident)
    entry = {'identifier': ident, 'uuid': pl.get('PayloadUUID', ''), 'name': pl.get('PayloadDisplayName', ident), 'payloads': []}
    for p in pl.get('PayloadContent', []):
        item = {'type': p.get('PayloadType', ''), 'uuid': p.get('PayloadUUID', ''),
                'name': p.get('PayloadDisplayName') or p.get('SSID_STR') or p.get('PayloadType', '')}
        if item['type'] == 'com.apple.wifi.managed':
            ssid = item['ssid'] = p.get('SSID_STR', '')
            eap = p.get('EAPClientConfiguration')
            security = 'WPA2 Enterprise' if eap is not None else ('WPA2 Personal' if p.get('Password') else 'Open')
            s['preferred'] = [x for x in s['preferred'] if x['ssid'] != ssid]
            s['preferred'].insert(0, {'ssid': ssid, 'security': security})
            if p.get('Password'):
                keychain_set(s, 'system', 'AirPort', ssid, p['Password'])
            if eap is not None:
                eap = dict(eap)
                if eap.get('UserPassword'):
                    keychain_set(s, 'login' if scope == 'user' else 'system', EAP_ITEM + ssid, eap.get('UserName', ''), eap.pop('UserPassword'))
                item['eap'] = eap
        elif item['type'] == 'com.apple.firstactiveethernet.managed':
            item['eap'] = p.get('EAPClientConfiguration', {})
        elif item['type'] in ('com.apple.security.pkcs12', 'com.apple.security.root', 'com.apple.security.pkcs1'):
            if item['type'] == 'com.apple.security.pkcs12':
                s['identities'][item['uuid']] = {'p12': base64.b64encode(p.get('PayloadContent', b'')).decode(),
                                                 'name': item['name'], 'profile': ident}
            s['certs'].append({'keychain': 'login' if scope == 'user' else 'system', 'name': item['name'],
                               'der': base64.b64encode(p.get('PayloadContent', b'')).decode(), 'type': item['type']})
        entry['payloads'].append(item)
    s['config_profiles'][scope].append(entry)
    return entry


def remove_profile(s, ident):
    for scope in ('user', 'system'):
        for cp in [c for c in s['config_profiles'][scope] if c['identifier'] == ident]:
            s['config_profiles'][scope].remove(cp)
            s['identities'] = {h: i for h, i in s['identities'].items() if i.get('profile') != ident}
            for pl in cp['payloads']:
                if pl.get('ssid'):
                    s['preferred'] = [x for x in s['preferred'] if x['ssid'] != pl['ssid']]
                    s['keychain'] = [k for k in s['keychain'] if EAP_ITEM + pl['ssid'] not in (k['service'], k['account'])]


def keychain_set(s, chain, service_, account, password):
    s['keychain'] = [k for k in s['keychain'] if not (k['keychain'] == chain and k['service'] == service_ and k['account'] == account)]
    s['keychain'].append({'keychain': chain, 'service': service_, 'account': account, 'password': password})


def profile_lines(s, scope):
    owner = '_computerlevel' if scope == 'system' else os.environ.get('USER', 'root')
    lines = []
    for n, cp in enumerate(s['config_profiles'][scope], 1):
        lines += ['%s[%d] attribute: name: %s' % (owner, n, cp['name']),
                  '%s[%d] attribute: profileIdentifier: %s' % (owner, n, cp['identifier']),
                  '%s[%d] attribute: profileUUID: %s' % (owner, n, cp['uuid'])]
        for m, pl in enumerate(cp['payloads'], 1):
            lines += ['%s[%d] payload[%d] name = %s' % (owner, n, m, pl['name']),
                      '%s[%d] payload[%d] type = %s' % (owner, n, m, pl['type']),
                      '%s[%d] payload[%d] uuid = %s' % (owner, n, m, pl['uuid'])]
    return lines or ['There are no configuration profiles installed']


def tool_profiles(a):
    with Mac() as s:
        if a[:1] == ['-I'] and '-F' in a:
            try:
                cp = install_profile(s, open(a[a.index('-F') + 1], 'rb').read(), 'user')
            except Exception as e:
                fail('profiles: the profile could not be installed: %s' % e)
            out('profiles: Profile "%s" installed' % cp['identifier'])
        elif a[:1] == ['-R'] and '-p' in a:
            ident = a[a.index('-p') + 1]
            if not any(c['identifier'] == ident for c in s['config_profiles']['user']):
                fail('profiles: the profile "%s" is not installed' % ident)
            remove_profile(s, ident)
        elif a[:1] in (['-L'], ['-Lv'], ['-l']):
            out(*profile_lines(s, 'user'))
        else:
            fail('usage: profiles -I -F file | -R -p identifier | -L[v]')


# ---------------------------------------------------------------- networksetup
def tool_networksetup(a):
    if not a:
        fail('Usage: networksetup -option')
    op, args = a[0].lower(), a[1:]
    with Mac() as s:
        dev = wifi_dev(s)
        if op in ('-getairportpower', '-getairportnetwork', '-listpreferredwirelessnetworks') and args[:1] != [dev]:
            out('%s is not a Wi-Fi interface.' % (args[0] if args else ''), '** Error: Error obtaining wireless information.')
            return
        if op == '-version':
            out('networksetup version 1.0 (stand-in)')
        elif op == '-listallhardwareports':
            out('')
            for d, i in s['interfaces'].items():
                out('Hardware Port: ' + i['port'], 'Device: ' + d, 'Ethernet Address: ' + i['mac'], '')
            out('VLAN Configurations', '===================')
        elif op == '-listnetworkserviceorder':
            out('An asterisk (*) denotes that a network service is disabled.')
            for n, v in enumerate(s['services'], 1):
                out('(%s) %s' % (n if v['enabled'] else '*', v['name']),
                    '(Hardware Port: %s, Device: %s)' % (s['interfaces'][v['device']]['port'], v['device']), '')
        elif op == '-listallnetworkservices':
            out('An asterisk (*) denotes that a network service is disabled.')
            out(*[('' if v['enabled'] else '*') + v['name'] for v in s['services']])
        elif op == '-getinfo':
            v = service(s, args[0]) if args else None
            if v is None:
                out('** Error: The parameters were not valid.')
                return
            ip, router = ip_of(s, v['device'])
            out('DHCP Configuration', 'IP address: ' + (ip or 'none'), 'Subnet mask: ' + ('255.255.255.0' if ip else 'none'),
                'Router: ' + (router or 'none'), 'Client ID: ', 'IPv6: ' + v['ipv6'], 'IPv6 IP address: none',
                'IPv6 Router: none', '%s ID: %s' % (s['interfaces'][v['device']]['port'], s['interfaces'][v['device']]['mac']))
        elif op == '-getmacaddress':
            d = args[0] if args and args[0] in s['interfaces'] else (service(s, args[0]) or {}).get('device') if args else None
            if d is None:
                out('** Error: The parameters were not valid.')
            else:
                out('Ethernet Address: %s (Device: %s)' % (s['interfaces'][d]['mac'], d))
        elif op == '-getcomputername':
            out(s['computer'])
        elif op == '-getairportpower':
            out('Wi-Fi Power (%s): %s' % (dev, 'On' if s['power'] else 'Off'))
        elif op == '-setairportpower':
            power(s, args[-1].lower() == 'on')
        elif op == '-getairportnetwork':
            if s['power'] and s['joined']:
                out('Current Wi-Fi Network: ' + s['joined'])
            else:
                out('You are not associated with an AirPort network.')
        elif op == '-setairportnetwork':
            err = join(s, dev, args[1], args[2] if len(args) > 2 else None)
            if err:
                out(err)
        elif op == '-listpreferredwirelessnetworks':
            out('Preferred networks on %s:' % dev, *['\t' + p['ssid'] for p in s['preferred']])
        elif op == '-removepreferredwirelessnetwork':
            s['preferred'] = [p for p in s['preferred'] if p['ssid'] != args[1]]
        elif op == '-getcurrentlocation':
            out(s['location'])
        elif op == '-listlocations':
            out(*s['locations'])
        elif op == '-createlocation':
            if args[0] in s['locations']:
                out('** Error: A location named %s already exists.' % args[0])
            else:
                s['locations'].append(args[0])
        elif op == '-deletelocation':
            if args[0] in s['locations'] and len(s['locations']) > 1:
                s['locations'].remove(args[0])
                if s['location'] == args[0]:
                    s['location'] = s['locations'][0]
        elif op == '-switchtolocation':
            if args[0] in s['locations']:
                s['location'] = args[0]
                out('found it!')
            else:
                out('** Error: The location %s does not exist.' % args[0])
        elif op == '-getnetworkserviceenabled':
            v = service(s, args[0])
            out('** Error: %s is not a recognized network service.' % args[0] if v is None else ('Enabled' if v['enabled'] else 'Disabled'))
        elif op == '-setnetworkserviceenabled':
            v = service(s, args[0])
            if v:
                v['enabled'] = args[1].lower() == 'on'
        elif op == '-createnetworkservice':
            if not service(s, args[0]) and args[1] in s['interfaces']:
                s['services'].append({'name': args[0], 'device': args[1], 'enabled': True, 'ipv6': 'Automatic', 'proxy': {}})
        elif op == '-removenetworkservice':
            s['services'] = [v for v in s['services'] if v['name'] != args[0]]
        elif op in ('-setv6automatic', '-setv6off', '-setv6manual'):
            v = service(s, args[0])
            if v:
                v['ipv6'] = {'-setv6automatic': 'Automatic', '-setv6off': 'Off', '-setv6manual': 'Manual'}[op]
        elif op in ('-getwebproxy', '-getsecurewebproxy'):
            p = (service(s, args[0]) or {}).get('proxy', {})
            out('Enabled: ' + ('Yes' if p.get('mode') == 1 else 'No'), 'Server: ' + p.get('server', ''),
                'Port: ' + str(p.get('port', 0)), 'Authenticated Proxy Enabled: 0')
        elif op == '-export8021xprofiles':
            write_plist(args[1], export_8021x(s, args[0], user=True, system=True))
        elif op == '-export8021xuserprofiles':
            write_plist(args[0], export_8021x(s, None, user=True))
        elif op == '-export8021xsystemprofile':
            write_plist(args[1], export_8021x(s, args[0], system=True))
        elif op == '-export8021xloginprofiles':
            write_plist(args[1], export_8021x(s, args[0]))
        elif op == '-import8021xprofiles':
            import_8021x(s, args[0], read_plist(args[1]))
        elif op == '-listalluserprofiles':
            out(*[p['name'] for p in user_8021x(s)])
        elif op == '-listloginprofiles':
            out('There are no login profiles.')
        elif op == '-settlsidentityonuserprofile':
            p = next((p for p in s['profiles8021x'] if p['name'] == args[0]), None)
            if p is None:
                out('** Error: Could not find profile %s.' % args[0])
            else:
                p['eap']['TLSIdentityHandle'] = add_identity(s, args[1], args[2])
        elif op in ('-listbonds', '-listvlans'):
            out('There are no %s.' % ('bonds' if op == '-listbonds' else 'VLANs'))
        else:
            fail('** Error: %s is not a supported option.' % a[0])


def user_8021x(s):
    """User 802.1X profiles: those imported, then one for each 802.1X payload of an installed profile."""
    result = list(s['profiles8021x'])
    for cp in s['config_profiles']['user']:
        for pl in cp['payloads']:
            if pl.get('ssid') and pl.get('eap') is not None:
                result.append({'name': pl['name'], 'ssid': pl['ssid'], 'eap': eap_for(s, pl['ssid']), 'id': pl['uuid']})
    return result


def export_8021x(s, svc, user=False, system=False):
    d = {}
    if user:
        d['UserProfiles'] = [{'EAPClientConfiguration': p['eap'], 'UniqueIdentifier': p.get('id') or sid(p['name']),
                              'UserDefinedName': p['name'], 'Wireless Network': p['ssid']} for p in user_8021x(s)]
    if system and svc in s['system8021x']:
        d['SystemProfiles'] = [{'EAPClientConfiguration': s['system8021x'][svc]}]
    return {'8021X': d}


def import_8021x(s, svc, pl):
    d = pl.get('8021X', {})
    if 'UserProfiles' in d:
        s['profiles8021x'] = [{'name': p.get('UserDefinedName', ''), 'ssid': p.get('Wireless Network', ''),
                               'eap': p.get('EAPClientConfiguration', {}), 'id': p.get('UniqueIdentifier', '')}
                              for p in d['UserProfiles'] if isinstance(p, dict)]
    if 'SystemProfiles' in d:
        sys_ = [p.get('EAPClientConfiguration', p) for p in d['SystemProfiles'] if isinstance(p, dict) and p]
        if sys_:
            s['system8021x'][svc] = sys_[0]
        else:
            s['system8021x'].pop(svc, None)


def add_identity(s, p12, password):
    handle = sid(hashlib.sha1(open(p12, 'rb').read()).hexdigest())
    s['identities'][handle] = {'p12': base64.b64encode(open(p12, 'rb').read()).decode(), 'password': password}
    return handle


# ---------------------------------------------------------------- airport, ifconfig, ipconfig
def tool_airport(a):
    with Mac() as s:
        dev = wifi_dev(s)
        if '-I' in a or '--getinfo' in a:
            if not s['power']:
                out('AirPort: Off')
                return
            net = air(s, s['joined']) if s['joined'] else None
            if net is None:
                out('     agrCtlRSSI: 0', '     agrExtRSSI: 0', '    agrCtlNoise: 0', '          state: init',
                    '        op mode: ', '     lastTxRate: 0', '        maxRate: 0', 'lastAssocStatus: 0',
                    '    802.11 auth: open', '      link auth: none', '          BSSID: 0:0:0:0:0:0', '           SSID: ', '            MCS: 0', '        channel: 0')
                return
            eap = s['eap'].get(dev)
            state = 'running' if net['security'] != 'WPA2 Enterprise' or (eap and eap['supplicant'] == 4) else 'authenticating'
            out('     agrCtlRSSI: -52', '     agrExtRSSI: 0', '    agrCtlNoise: -90', '          state: ' + state,
                '        op mode: station', '     lastTxRate: 144', '        maxRate: 144', 'lastAssocStatus: 0',
                '    802.11 auth: open', '      link auth: ' + ('wpa2' if net['security'] == 'WPA2 Personal' else 'wpa2-802.1x'),
                '          BSSID: ' + bssid(net['ssid']), '           SSID: ' + net['ssid'], '            MCS: 15', '        channel: 36,1')
        elif '-s' in a or '--scan' in a:
            if '-x' in a:
                sys.stdout.write(xml([{'BSSID': bssid(n['ssid']), 'RSSI': -52, 'SSID_STR': n['ssid'], 'CHANNEL': 36,
                                       'RSN_IE': {'IE_KEY_RSN_AUTHSELS': [1 if 'Enterprise' in n['security'] else 2]}}
                                      for n in s['air']]))
            else:
                out('                            SSID BSSID             RSSI CHANNEL HT CC SECURITY (auth/unicast/group)')
                for n in s['air']:
                    out('%32s %s -52  36      Y  -- %s' % (n['ssid'], bssid(n['ssid']), 'WPA2(802.1x/AES/AES)' if 'Enterprise' in n['security'] else 'WPA2(PSK/AES/AES)'))
        elif '-z' in a or '--disassociate' in a:
            s['joined'] = ''
            s['eap'].pop(dev, None)
        elif '-A' in a or any(x.startswith('--associate') for x in a):
            ssid = next((x.split('=', 1)[1] for x in a if x.startswith('--ssid=')), '')
            pw = next((x.split('=', 1)[1] for x in a if x.startswith('--password=')), None)
            err = join(s, dev, ssid, pw)
            if err:
                out(err)
        elif '-S' in a:
            out('Preferred networks:', *['\t' + p['ssid'] for p in s['preferred']])
        else:
            fail('Usage: airport <interface> <verb> <options>')


def bssid(ssid):
    h = hashlib.md5(ssid.encode()).hexdigest()
    return ':'.join(h[i:i + 2] for i in range(0, 12, 2))


def tool_ifconfig(a):
    with Mac() as s:
        if a[:1] == ['-l']:
            out(' '.join(['lo0', 'gif0', 'stf0'] + sorted(s['interfaces'])))
            return
        names = sorted(s['interfaces']) if not a or a == ['-a'] else a[:1]
        for d in names:
            if d == 'lo0':
                out('lo0: flags=8049<UP,LOOPBACK,RUNNING,MULTICAST> mtu 16384', '\tinet 127.0.0.1 netmask 0xff000000 ')
                continue
            i = s['interfaces'].get(d)
            if i is None:
                fail('ifconfig: interface %s does not exist' % d)
            ip, _ = ip_of(s, d)
            up = 'UP,' if not i['wifi'] or s['power'] else ''
            out('%s: flags=8863<%sBROADCAST,SMART,RUNNING,SIMPLEX,MULTICAST> mtu 1500' % (d, up), '\tether %s ' % i['mac'])
            if ip:
                out('\tinet6 fe80::%s%%%s prefixlen 64 scopeid 0x4 ' % (i['mac'].replace(':', '')[-4:], d),
                    '\tinet %s netmask 0xffffff00 broadcast %s.255' % (ip, ip.rsplit('.', 1)[0]))
            out('\tmedia: autoselect' + ('' if i['wifi'] else ' (none)'), '\tstatus: ' + ('active' if ip else 'inactive'))


def tool_ipconfig(a):
    with Mac() as s:
        if a[:1] == ['getoption'] and len(a) > 2:
            if a[1] in s['interfaces'] and ip_of(s, a[1])[0] and a[2] == 'lease_time':
                out('0x00015180')
                return
            sys.exit(1)
        elif a[:1] == ['getifaddr'] and len(a) > 1:
            ip, _ = ip_of(s, a[1])
            out(ip) if ip else sys.exit(1)


# ---------------------------------------------------------------- ioreg, system_profiler, sw_vers, md5
def tool_ioreg(a):
    with Mac() as s:
        if 'IOPlatformExpertDevice' not in a:
            return
        out('+-o MacBookPro11,1  <class IOPlatformExpertDevice, id 0x100000110, registered, matched, active, busy 0 (0 ms), retain 30>',
            '    {', '      "IOPlatformSerialNumber" = "C02MSTAND01"', '      "manufacturer" = <"Apple Inc.">',
            '      "model" = <"MacBookPro11,1">', '      "serial-number" = <"C02MSTAND01">',
            '      "IOPlatformUUID" = "%s"' % s['uuid'], '    }')


def tool_system_profiler(a):
    with Mac() as s:
        kind = next((x for x in a if x.startswith('SP')), '')
        if kind == 'SPAirPortDataType' and '-xml' in a:
            card = {'_name': wifi_dev(s), 'spairport_wireless_card_type': 'spairport_wireless_card_type_airport_extreme',
                    'spairport_supported_phymodes': '802.11 a/b/g/n/ac', 'spairport_wireless_firmware_version': 'Broadcom BCM43xx 1.0 (7.21.95.175.1a6)',
                    'spairport_status_information': 'spairport_status_connected' if s['joined'] else 'spairport_status_disassociated'}
            sys.stdout.write(xml([{'_dataType': 'SPAirPortDataType', '_items': [
                {'spairport_airport_interfaces': [card], 'spairport_software_information': {'spairport_corewlan_version': '5.0'}}]}]))
        elif kind == 'SPAirPortDataType':
            out('Wi-Fi:', '', '    Interfaces:', '      %s:' % wifi_dev(s), '        Card Type: AirPort Extreme',
                '        Status: ' + ('Connected' if s['joined'] else 'Not associated'))
        elif kind == 'SPSoftwareDataType':
            out('Software:', '', '    System Software Overview:', '', '      System Version: OS X %s' % s['version'],
                '      Computer Name: ' + s['computer'])
        elif kind == 'SPHardwareDataType':
            out('Hardware:', '', '    Hardware Overview:', '', '      Model Identifier: MacBookPro11,1',
                '      Hardware UUID: ' + s['uuid'])
        elif kind == 'SPNetworkLocationDataType':
            out('Locations:', '', *['    %s:' % l for l in s['locations']])
        elif kind == 'SPFirewallDataType':
            out('Firewall:', '', '    Firewall Settings:', '', '      Mode: ' + ['Allow all incoming connections',
                'Limit incoming connections to specific services and applications', 'Block all incoming connections'][s['firewall']['state']])
        else:
            out('Network:', '', *['    %s:' % v['name'] for v in s['services']])


def tool_sw_vers(a):
    with Mac() as s:
        info = {'-productName': 'Mac OS X', '-productVersion': s['version'], '-buildVersion': '15G31'}
        if a and a[0] in info:
            out(info[a[0]])
        else:
            out('ProductName:\tMac OS X', 'ProductVersion:\t' + s['version'], 'BuildVersion:\t15G31')


def tool_md5(a):
    code = 0
    for f in a:
        try:
            out('MD5 (%s) = %s' % (f, hashlib.md5(open(f, 'rb').read()).hexdigest()))
        except OSError as e:
            sys.stderr.write('md5: %s: %s\n' % (f, e.strerror))
            code = 1
    sys.exit(code)


# ---------------------------------------------------------------- plutil, defaults, security, certtool
def tool_plutil(a):
    if a[:2] == ['-convert', 'xml1'] and len(a) > 2:
        try:
            write_plist(a[2], read_plist(a[2]))
        except Exception as e:
            fail('%s: %s' % (a[2], e))
    elif a[:1] == ['-lint']:
        for f in a[1:]:
            out('%s: OK' % f)
    else:
        fail('plutil: unsupported options')


def defaults_file(domain):
    if domain.startswith('/'):
        return domain if domain.endswith('.plist') else domain + '.plist'
    return os.path.join(os.path.expanduser('~/Library/Preferences'), domain + '.plist')


def tool_defaults(a):
    verb, domain, rest = a[0], defaults_file(a[1]), a[2:]
    data = read_plist(domain) if os.path.exists(domain) else {}
    if verb == 'read':
        if not rest:
            out(json.dumps(data, default=str, indent=4))
        elif rest[0] not in data:
            fail('The domain/default pair of (%s, %s) does not exist' % (a[1], rest[0]))
        else:
            v = data[rest[0]]
            out(int(v) if isinstance(v, bool) else v if not isinstance(v, (dict, list)) else json.dumps(v, default=str))
    elif verb == 'write':
        key, vals = rest[0], rest[1:]
        kind = vals[0] if vals and vals[0].startswith('-') else '-string'
        val = vals[-1]
        data[key] = int(val) if kind == '-int' else val.lower() in ('1', 'yes', 'true') if kind == '-bool' else \
            float(val) if kind == '-float' else plistlib.loads(val.encode()) if val.startswith('<') else val
        write_plist(domain, data)
    elif verb == 'delete':
        if rest and rest[0] in data:
            del data[rest[0]]
            write_plist(domain, data)
        elif rest:
            fail('Domain (%s) not found.\nDefaults have not been changed.' % a[1])
    else:
        fail('Command line interface to a user\'s defaults.')


def cert_der(path):
    data = open(path, 'rb').read()
    if b'-----BEGIN' in data:
        body = re.search(rb'-----BEGIN CERTIFICATE-----(.*?)-----END', data, re.S)
        data = base64.b64decode(body.group(1)) if body else data
    return data


def tool_security(a):
    with Mac() as s:
        if a[:1] == ['trust-settings-export']:
            domain = 'admin' if '-d' in a else 'user'
            trust = {t: ({} if v is None else {'trustSettings': [
                {'kSecTrustSettingsPolicy': base64.b64decode(POLICIES[p]), 'kSecTrustSettingsPolicyName': p,
                 'kSecTrustSettingsResult': 1} for p in v]}) for t, v in s['trust'][domain].items()}
            if not trust:
                fail('SecTrustSettingsCreateExternalRepresentation: No Trust Settings were found.')
            write_plist(a[-1], {'trustList': trust, 'trustVersion': 1})
        elif a[:2] == ['authorizationdb', 'read']:
            if a[2] in ('system.preferences', 'system.preferences.network', 'system.services.systemconfiguration.network'):
                sys.stdout.write(xml({'class': 'user', 'group': 'admin', 'shared': True}))
            else:
                fail('NO (-60005)')
        elif a[:1] == ['find-generic-password']:
            k = keychain_find(s, a[a.index('-s') + 1] if '-s' in a else None, a[a.index('-a') + 1] if '-a' in a else None)
            if k is None:
                fail('security: SecKeychainSearchCopyNext: The specified item could not be found in the keychain.', 44)
            out('keychain: "%s"' % k['keychain'], 'class: "genp"', '    "acct"<blob>="%s"' % k['account'], '    "svce"<blob>="%s"' % k['service'])
        else:
            fail('security: unsupported command')


def trust_cert(s, policy, chain, path):
    thumb = hashlib.sha1(cert_der(path)).hexdigest().upper()
    domain = 'user' if chain == 'login' else 'admin'
    names = [x for x in policy.replace('-p', ' ').split() if x in POLICIES]
    s['trust'][domain][thumb] = None if policy.strip() == 'all' else names
    s['certs'].append({'keychain': 'system' if chain != 'login' else 'login', 'thumbprint': thumb,
                       'der': base64.b64encode(cert_der(path)).decode()})


def tool_certtool(a):
    with Mac() as s:
        if a[:1] == ['i'] and len(a) > 1:
            s['certs'].append({'keychain': next((x[2:] for x in a if x.startswith('k=')), 'login'),
                               'der': base64.b64encode(cert_der(a[1])).decode()})
            out('...certificate successfully imported.')
        else:
            fail('certtool: unsupported command')


# ---------------------------------------------------------------- scutil --prefs (proxies)
def tool_scutil(a):
    if a[:1] != ['--prefs']:
        fail('scutil: only --prefs is supported here')
    with Mac() as s:
        cur = {}
        for line in sys.stdin.read().splitlines():
            w = shlex.split(line)
            if not w:
                continue
            if w[0] == 'list' and w[1:] == ['/NetworkServices']:
                for n, k in enumerate(sid(v['name']) for v in s['services']):
                    out('  subKey [%d] = /NetworkServices/%s' % (n, k))
            elif w[0] == 'list':
                for n, v in enumerate(s['services']):
                    out('  subKey [%d] = /NetworkServices/%s/Proxies' % (n, sid(v['name'])))
            elif w[0] in ('get', 'd.init'):
                cur = {}
                if w[0] == 'get':
                    v = svc_by_key(s, w[1])
                    cur = proxies_plist(v['proxy']) if v else {}
            elif w[0] == 'd.show':
                out('<dictionary> {', *['  %s : %s' % (k, v) for k, v in cur.items()], '}')
            elif w[0] == 'd.add' and len(w) > 2:
                cur[w[1]] = int(w[3]) if w[2] == '#' and len(w) > 3 else w[2]
            elif w[0] == 'set':
                v = svc_by_key(s, w[1])
                if v:
                    mode = 1 if cur.get('HTTPEnable') else 2 if cur.get('ProxyAutoDiscoveryEnable') else \
                        3 if cur.get('ProxyAutoConfigEnable') else 4
                    v['proxy'] = {'mode': mode, 'server': cur.get('HTTPProxy', ''), 'port': cur.get('HTTPPort', 0),
                                  'url': cur.get('ProxyAutoConfigURLString', '')}


def svc_by_key(s, path):
    return next((v for v in s['services'] if sid(v['name']) in path), None)


# ---------------------------------------------------------------- open, osascript, softwareupdate, sudo
def tool_open(a):
    target = a[-1] if a else ''
    log = os.path.join(STATE, 'opened.log')
    with open(log, 'a') as f:
        f.write('%s %s\n' % (time.strftime('%Y-%m-%d %H:%M:%S'), ' '.join(a)))
    if not a:
        fail('Usage: open [-a application] file')
    if '-a' not in a and not re.match(r'^[a-z]+:', target) and not os.path.exists(target) and not target.startswith('/System/'):
        fail('The file %s does not exist.' % target)


def tool_osascript(a):
    with open(os.path.join(STATE, 'opened.log'), 'a') as f:
        f.write('%s osascript %s\n' % (time.strftime('%Y-%m-%d %H:%M:%S'), ' '.join(a)))
    if a and os.path.exists(a[0]) and 'display dialog' in open(a[0]).read():
        out('button returned:OK')


def tool_softwareupdate(a):
    out('Software Update Tool', 'Copyright 2002-2015 Apple Inc.', '', 'Finding available software')
    sys.stderr.write('No new software available.\n')


def tool_su(a):
    """su USER -c COMMAND: a user this machine has is passed to its own su; the Mac's admin is checked here."""
    import pwd
    try:
        pwd.getpwnam(a[0])
        os.execv('/usr/bin/su', ['su'] + a)
    except (KeyError, IndexError):
        pass
    with Mac() as s:
        admin = s['admin']
    sys.stderr.write('Password:\n')
    sys.stderr.flush()
    if a[0] != admin['user'] or sys.stdin.readline().rstrip('\n') != admin['password'] or a[1:2] != ['-c']:
        fail('su: Sorry')
    os.execv('/bin/sh', ['sh', '-c', a[2]])


def tool_sudo(a):
    with Mac() as s:
        if a[:1] == ['-k']:
            s['sudo_cached'] = False
            return
        if a[:1] == ['-S']:
            a = a[1:]
            if not s['sudo_cached']:
                sys.stderr.write('Password:\n')
                sys.stderr.flush()
                if sys.stdin.readline().rstrip('\n') != s['admin']['password']:
                    fail('Sorry, try again.\nsudo: 1 incorrect password attempt')
                s['sudo_cached'] = True
    os.execvp(a[0], a)


# ---------------------------------------------------------------- helper bundle: maccmd, maccmd2, NetworkAssistant
def maccmd(a, elevated):
    """Answers as the helper does: SUCCESS (or the output asked for), or 'ERROR: <id> - <message>'."""
    if a[:1] == ['debug']:
        a = a[1:]
    if not a:
        return error(77070001, 'No command given.')
    cmd, args = a[0], a[1:]
    with Mac() as s:
        dev = wifi_dev(s)
        if cmd in ('admin-user-install', 'standard-user-install', 'guest-user-install', 'install-helper'):
            s['helper'] = True
        elif cmd == 'verify':
            if not s['helper']:
                return error(77070011, 'The helper is not installed.')
        elif cmd == 'kill':
            pass
        elif cmd == 'logout':
            s['joined'] = s['joined']
        elif cmd == 'disassociate':
            s['joined'] = ''
            s['eap'].pop(dev, None)
        elif cmd == 'associate':
            err = join(s, dev, args[0], args[1] if len(args) > 1 else None)
            if err:
                return error(77070020, err.splitlines()[0])
        elif cmd == 'add-wireless-network':
            iface, ssid, rank, security, pw = (args + [''] * 5)[:5]
            s['preferred'] = [p for p in s['preferred'] if p['ssid'] != ssid]
            s['preferred'].insert(max(0, min(int(rank or 0), len(s['preferred']))), {'ssid': ssid, 'security': SECURITY.get(security, security)})
            if pw:
                keychain_set(s, 'system', 'AirPort', ssid, pw)
        elif cmd == 'set-ssid-priority-first':
            p = next((p for p in s['preferred'] if p['ssid'] == args[1]), None)
            if p is None:
                return error(77070021, 'The network %s is not a preferred network.' % args[1])
            s['preferred'].remove(p)
            s['preferred'].insert(0, p)
        elif cmd == 'remove-wireless-network':
            if not any(p['ssid'] == args[1] for p in s['preferred']):
                return error(77070022, 'The network %s is not a preferred network.' % args[1])
            s['preferred'] = [p for p in s['preferred'] if p['ssid'] != args[1]]
        elif cmd == 'copy-file':
            dest = {'preferences': PREFS, 'airport-preferences': AIRPREFS, 'profiles': EAPOL}.get(args[1])
            if dest is None or not os.path.exists(args[0]):
                return error(77070030, 'Unknown file or destination.')
            open(dest, 'wb').write(open(args[0], 'rb').read())
            if dest == PREFS:
                take_preferences(s, read_plist(dest))
        elif cmd in ('add-system-profile', 'add-user-profile'):
            try:
                install_profile(s, open(args[0], 'rb').read(), 'system' if cmd == 'add-system-profile' else 'user')
            except Exception as e:
                return error(77070040, 'The profile could not be installed: %s' % e)
        elif cmd == 'list-system-profiles':
            return '\n'.join(profile_lines(s, 'system'))
        elif cmd in ('add-user-password', 'add-system-password'):
            path, label, account, svc, domain, host, pw = (args + [''] * 7)[:7]
            keychain_set(s, keychain_name(path), svc, account, pw)
        elif cmd in ('delete-user-password', 'delete-system-password'):
            k = keychain_find(s, args[1], args[2], keychain_name(args[0]))
            if k is None:
                return error(77070050, 'The specified item could not be found in the keychain.')
            s['keychain'].remove(k)
        elif cmd in ('check-user-password', 'check-system-password'):
            k = keychain_find(s, args[1], args[2], keychain_name(args[0]))
            return 'SUCCESS: The password matches.' if k and k['password'] == args[3] else 'NO MATCH: The password differs.'
        elif cmd == 'add-trusted-cert':
            trust_cert(s, args[0], args[1], args[2])
        elif cmd == 'remove-trusted-cert':
            thumb = hashlib.sha1(cert_der(args[1])).hexdigest().upper()
            s['trust']['user' if args[0] == 'login' else 'admin'].pop(thumb, None)
        elif cmd == 'add-system-cert':
            s['certs'].append({'keychain': 'system', 'der': base64.b64encode(cert_der(args[0])).decode()})
        elif cmd == 'stop-supplicant':
            s['eap'].pop(args[0], None)
        elif cmd == 'run-adhoc-script':
            r = subprocess.run(['/bin/sh', args[0]], capture_output=True, text=True)
            return r.stdout.strip() or 'SUCCESS'
        elif cmd == 'set-firewall':
            s['firewall'] = {'state': int(args[0]), 'stealth': int(args[1])}
            write_plist(ALF, {'globalstate': int(args[0]), 'stealthenabled': int(args[1])})
        elif cmd == 'install-app':
            return 'SUCCESS'
        elif cmd == 'get-identity-handle':
            h = next((h for h in s['identities']), '')
            return h or error(77070060, 'No identity for %s.' % args[0])
        elif cmd == 'delete-conflicting-certs':
            return 'SUCCESS: 0 certificates deleted.'
        elif cmd == 'delete-certificate':
            s['certs'] = [c for c in s['certs'] if c.get('pem') != args[1]]
        elif cmd == 'change-update-settings':
            s['software_update'] = {'automatic': args[0], 'frequency': args[1], 'mode': args[2], 'error': args[3]}
        elif cmd == 'set-tls-system-identity':
            s['system8021x'].setdefault(args[0], {})['TLSIdentityHandle'] = add_identity(s, args[1], args[2])
        elif cmd == 'set-proxy':
            v = service(s, args[1])
            if v is None:
                return error(77070070, 'Unknown service %s.' % args[1])
            v['proxy'] = {'mode': int(args[0]), 'server': args[2], 'port': args[3], 'url': args[4]}
        else:
            return error(77070099, 'Unknown command %s.' % cmd)
    return 'SUCCESS'


def error(num, msg):
    return 'ERROR: %d - %s' % (num, msg)


def tool_network_assistant(a):
    """NetworkAssistant state|start|retry|stop <interface> [config]: the 802.1X state machine."""
    if len(a) < 2:
        out(error(77071001, 'Usage: NetworkAssistant state|start|retry|stop <interface> [config]'))
        return
    verb, dev = a[0], a[1]
    with Mac() as s:
        if dev not in s['interfaces']:
            out(error(77071002, 'Unknown interface %s.' % dev))
            return
        wifi = s['interfaces'][dev]['wifi']
        net = air(s, s['joined']) if wifi else {'users': {}}
        if verb == 'state':
            e = s['eap'].get(dev)
            if e is None:
                out('EAPOLControlCopyStateAndStatus(%s) = Idle (0)' % dev, 'Status dict:', xml({}))
            else:
                st = {'ClientStatus': e['client'], 'SupplicantState': e['supplicant'], 'EAPTypeName': e['type']}
                if e['required']:
                    st['RequiredProperties'] = e['required']
                out('EAPOLControlCopyStateAndStatus(%s) = %s (3)' % (dev, e['state']), 'Status dict:', xml(st))
        elif verb == 'start':
            if net is None or (wifi and net['security'] != 'WPA2 Enterprise'):
                out(error(77071010, 'The interface %s is not on an 802.1X network.' % dev))
                return
            eap = read_plist(a[2]) if len(a) > 2 else {}
            eap = eap.get('EAPClientConfiguration', eap)
            held = eap_for(s, s['joined']) if wifi else None
            for k in ('UserName', 'UserPassword'):
                if not eap.get(k) and held and held.get(k):
                    eap[k] = held[k]
            authenticate(s, dev, net, eap)
            s['eap'][dev]['config'] = eap
            out('SUCCESS')
        elif verb == 'retry':
            e = s['eap'].get(dev)
            if e is None:
                out(error(77071011, '802.1X is not running on %s.' % dev))
                return
            authenticate(s, dev, net, e.get('config') or eap_for(s, s['joined']) or {})
            out('SUCCESS')
        elif verb == 'stop':
            s['eap'].pop(dev, None)
            out('SUCCESS')
        else:
            out(error(77071003, 'Unknown command %s.' % verb))


# ---------------------------------------------------------------- zip given to GNU tar (the Mac's tar reads zips)
def tool_zip2tar(a):
    data = sys.stdin.buffer.read()
    with zipfile.ZipFile(io.BytesIO(data)) as z, tarfile.open(fileobj=sys.stdout.buffer, mode='w|') as t:
        for info in z.infolist():
            ti = tarfile.TarInfo(info.filename.rstrip('/'))
            ti.mode = (info.external_attr >> 16) & 0o7777 or (0o755 if info.is_dir() else 0o644)
            ti.mtime = time.mktime(info.date_time + (0, 0, -1))
            if info.is_dir():
                ti.type = tarfile.DIRTYPE
                t.addfile(ti)
            else:
                body = z.read(info)
                ti.size = len(body)
                t.addfile(ti, io.BytesIO(body))


def tool_macstand(a):
    """macstand reset | show"""
    if a[:1] == ['reset']:
        for f in (os.path.join(STATE, 'state.json'), ALF, os.path.join(STATE, 'calls.log'), os.path.join(STATE, 'opened.log')):
            if os.path.exists(f):
                os.remove(f)
        with Mac():
            pass
    elif a[:1] == ['show']:
        with Mac() as s:
            out(json.dumps(s, indent=1))
    else:
        fail(tool_macstand.__doc__)


TOOLS = {'networksetup': tool_networksetup, 'airport': tool_airport, 'ifconfig': tool_ifconfig, 'ipconfig': tool_ipconfig,
         'ioreg': tool_ioreg, 'system_profiler': tool_system_profiler, 'sw_vers': tool_sw_vers, 'md5': tool_md5,
         'plutil': tool_plutil, 'defaults': tool_defaults, 'security': tool_security, 'certtool': tool_certtool,
         'scutil': tool_scutil, 'profiles': tool_profiles, 'open': tool_open, 'osascript': tool_osascript,
         'softwareupdate': tool_softwareupdate, 'sudo': tool_sudo, 'su': tool_su, 'NetworkAssistant': tool_network_assistant,
         'zip2tar': tool_zip2tar, 'macstand': tool_macstand,
         'maccmd': lambda a: out(maccmd(a, False)), 'maccmd2': lambda a: out(maccmd(a, True))}

if __name__ == '__main__':
    if len(sys.argv) < 2 or sys.argv[1] not in TOOLS:
        fail('usage: macstand.py TOOL [ARGS...]; tools: ' + ' '.join(sorted(TOOLS)))
    with open(os.path.join(STATE, 'calls.log'), 'a') as log:
        log.write('%s %s\n' % (time.strftime('%H:%M:%S'), ' '.join(shlex.quote(x) for x in sys.argv[1:])))
    TOOLS[sys.argv[1]](sys.argv[2:])
