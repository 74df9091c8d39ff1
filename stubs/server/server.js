// Stands in for the app's servers that cannot be had here: the REST backend (api.exampleapp.example,
// backend.example, api.backend.example), the opinion and message servers, the SMS verify service
// (api.nexmo.com) and the Firebase realtime database (chat-app.firebaseio.example).
// All of them speak TLS. Every answer is computed from what the app sent before; the state lives in memory.
'use strict';
const https = require('https'), fs = require('fs'), crypto = require('crypto');
const FirebaseServer = require('firebase-server');

const FB_HOST = 'chat-app.firebaseio.example', BASE = 'https://api.exampleapp.example:8080/angle/';
const ALL = 'All', NEAR_KM = 50, MAX_MATCHES = 100, PAGE = 15;
const UNIT = {minute: 60, hour: 3600, day: 86400, week: 604800};
const INDUSTRIES = ['Technology', 'Finance', 'Healthcare', 'Education', 'Manufacturing', 'Retail', 'Media'];
const FUNCTIONS = ['Engineering', 'Sales', 'Marketing', 'Finance', 'Operations', 'Human Resources', 'Management'];
const SIGNUP_INFO = {values: [{name: 'INDUSTRY YOU BELONG TO', values: INDUSTRIES},
	{name: 'CURRENT FUNCTION', values: FUNCTIONS}, {name: 'INDUSTRY INTERESTS', values: INDUSTRIES}]};
const CRITERIA = {values: [{name: 'Industry', type: 'industry', values: [ALL, ...INDUSTRIES]},
	{name: 'Function', type: 'department', values: [ALL, ...FUNCTIONS]},
	{name: 'Location', type: 'location', values: [ALL, 'Around Me']},
	{name: 'Open for', type: 'time', values: ['1 hour', '1 day', '1 week']}]};
const PROFILE_KEYS = ['first_name', 'last_name', 'zip_code', 'location_lat', 'location_lon', 'city', 'country_code',
	'industry', 'department', 'industry1', 'industry2', 'industry3', 'current_company_size', 'ip_address'];
const DEVICE_KEYS = ['device_id', 'device_manufacturer', 'device_model', 'device_os', 'device_type', 'device_token'];

const verifies = {}, users = {}, phones = {}, convs = [];
let fb;

const hex = () => crypto.randomBytes(16).toString('hex');
const pick = (o, keys) => keys.reduce((r, k) => (o[k] != null && (r[k] = o[k]), r), {});
const fmt = d => d.toISOString().replace(/[-:]/g, '').replace('T', '-').slice(0, 15);
const parseTime = s => { const m = /^(\d{4})(\d\d)(\d\d)-(\d\d)(\d\d)(\d\d)$/.exec(s || ''); return m && new Date(Date.UTC(m[1], m[2] - 1, m[3], m[4], m[5], m[6])); };
const imageUrl = u => u && u.photo ? `${BASE}photo/${u.user_id}_${u.photoVersion}.jpg` : undefined;
const view = u => Object.assign({user_id: u.user_id}, u.profile, {ip_address: undefined, imageUrl: imageUrl(u)});

function km(a, b) {
	const r = Math.PI / 180, la1 = a.location_lat * r, la2 = b.location_lat * r, dl = (b.location_lon - a.location_lon) * r;
	return 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
}

// crit: [[profile field or "location"/"time", chosen value]]; ref: the profile "Around Me" is measured from
function matches(p, crit, ref) {
	return crit.every(([t, v]) => {
		v = String(v).trim();
		if (v === ALL || t === 'time') return true;
		if (t === 'location') return v === 'Around Me' && !!ref && km(p, ref) <= NEAR_KM;
		return String(p[t] || '').trim() === v;
	});
}

function verify(q) {
	const number = q.get('number') || '';
	if (!/^\+\d{6,15}$/.test(number)) return {status: '3', error_text: 'Invalid value for param: number'};
	const id = hex(), code = String(crypto.randomInt(10000)).padStart(4, '0');
	verifies[id] = {number, code, created: Date.now()};
	console.log(`VERIFY CODE ${number} ${code}`);
	return {request_id: id, status: '0'};
}

function signup(b) {
	const v = verifies[b.request_id];
	if (!v || v.number !== b.phone || v.code !== String(b.code)) return {status_code: 'E'};
	delete verifies[b.request_id];
	let u = users[phones[v.number]];
	if (!u) {
		u = {user_id: String(Object.keys(users).length + 1), phone: v.number, auth_token: hex(), profile: null, photoVersion: 0};
		users[u.user_id] = u;
		phones[v.number] = u.user_id;
	}
	u.device = pick(b, DEVICE_KEYS);
	const r = {status_code: u.profile ? 'Y' : 'N', user_id: u.user_id, auth_token: u.auth_token};
	return u.profile ? Object.assign(r, {firstName: u.profile.first_name, lastName: u.profile.last_name, imageUrl: imageUrl(u)}) : r;
}

function saveProfile(b) {
	const u = users[b.user_id];
	if (!u || u.auth_token !== b.auth_token) return {status_code: 'F'};
	u.profile = pick(b, PROFILE_KEYS);
	for (const k of ['industry1', 'industry2', 'industry3']) if (u.profile[k]) u.profile[k] = u.profile[k].trim();
	u.photo = b.user_photo_data || null;
	u.photoType = b.user_photo_type;
	if (u.photo) u.photoVersion++;
	return {status_code: 'S', user_id: u.user_id, imageUrl: imageUrl(u)};
}

function ownProfile(b, m) {
	const u = users[m[1]];
	const info = u && u.profile ? Object.assign(view(u), {user_photo_data: u.photo || undefined}) : {user_id: m[1]};
	return {signUpInfo: SIGNUP_INFO, userProfileInfo: info};
}

function profile(b, m) {
	const u = users[m[1]];
	return u && u.profile ? {userProfileInfo: view(u)} : {};
}

function participants(b) {
	const me = users[b.profileId], crit = (b.criteriaList || []).map(c => [c.filterName, c.filterValue]);
	const found = Object.values(users).filter(u => u.profile && u !== me && matches(u.profile, crit, me && me.profile));
	if (found.length > MAX_MATCHES) return {statusCode: '603'};
	return {values: found.map(u => Object.assign(view(u), {user_photo_data: imageUrl(u)}))};
}

function postOpinion(b) {
	const start = parseTime(b.createdTime) || new Date(), d = /(\d+)\s*(minute|hour|day|week)/i.exec(b.time || '');
	const c = {id: convs.length + 1, uuid: b.uuid, type: String(b.type), title: b.title, owner: String(b.initiaterId),
		names: [b.firstName, b.lastName], start: fmt(start), isPrivate: String(b.isPrivate) !== 'false',
		expiry: d ? fmt(new Date(+start + d[1] * UNIT[d[2].toLowerCase()] * 1000)) : undefined,
		participants: (b.participants || []).map(p => String(p.profileId)),
		criteria: (b.criteria || []).map(f => { const i = f.filter.indexOf('='); return [f.filter.slice(0, i), f.filter.slice(i + 1)]; }),
		options: (b.answers || []).map(a => ({mimeType: a.mimeType, data: a.value})), votes: {}};
	convs.push(c);
	return {statusCode: '600', conversationId: String(c.id)};
}

function visible(c, uid) {
	if (c.owner === uid) return true;
	if (c.isPrivate) return c.participants.includes(uid);
	const u = users[uid], o = users[c.owner];
	return !!(u && u.profile) && matches(u.profile, c.criteria, o && o.profile);
}

function conversations(b, m) {
	return {values: convs.filter(c => visible(c, m[1])).slice(m[2] * PAGE, m[2] * PAGE + PAGE).map(c => {
		const o = users[c.owner], names = o && o.profile ? [o.profile.first_name, o.profile.last_name] : c.names;
		return {conversationId: String(c.id), conversationText: c.title, firstName: names[0], lastName: names[1],
			ownerId: c.owner, ownerProfilePicUrl: imageUrl(o), conversationType: c.type,
			conversationStartTime: c.start, conversationExpiryTime: c.expiry};
	})};
}

function percentages(c) {
	const n = c.options.map((o, i) => Object.values(c.votes).filter(v => v === i + 1).length);
	const total = Object.keys(c.votes).length;
	return n.map(x => total ? Math.round(100 * x / total) : 0);
}

const opinions = c => { const p = percentages(c); return c.options.map((o, i) => ({opinionId: `${c.id}${i + 1}`, opinionCount: p[i]})); };

function detail(b, m) {
	const c = convs[m[2] - 1];
	if (!c) return {errorCode: 'no such conversation'};
	const p = percentages(c), v = c.votes[m[1]];
	return {conversationId: String(c.id), conversationType: c.type, conversationOwnerId: c.owner,
		respondedOption: v ? `${c.id}${v}` : undefined, conversationText: c.title, circleId: 0,
		conversationStartTime: c.start, conversationExpiryTime: c.expiry,
		opinionOptions: c.type === '2' ? [] : c.options.map((o, i) =>
			({opinionId: `${c.id}${i + 1}`, opinionCount: p[i], opinionMimeType: o.mimeType, opinionData: o.data}))};
}

function respond(b, m) {
	const c = convs[b.conversationId - 1], id = String(((b.opinions || [])[0] || {}).opinionId || '');
	if (!c || !id) return null;
	c.votes[String(b.profileId || m[1])] = id.slice(-1) === '1' ? 1 : 2;
	return {conversationId: c.id, opinions: opinions(c)};
}

function responses(b, m) {
	const c = convs[m[1] - 1];
	return c && {conversationId: c.id, opinions: opinions(c)};
}

function message(b) {
	const chat = pick({message: b.message, author: b.profileName, profileId: b.profileId && String(b.profileId),
		timestamp: b.timeStamp, imageUrl: b.imageUrl}, ['message', 'author', 'profileId', 'timestamp', 'imageUrl']);
	const ref = fb.baseRef.child('conversation/' + b.conversationId).push(chat);
	return {status_code: 'S', messageId: ref.key};
}

function photo(b, m) {
	const u = users[m[1]];
	return u && u.photo ? ['image/' + (u.photoType === 'PNG' ? 'png' : 'jpeg'), Buffer.from(u.photo, 'base64')] : null;
}

// [server, method, path, handler(body, path match, query)]
const routes = [
	['tls443', 'GET', /^\/verify\/json$/, (b, m, q) => verify(q)],
	['web', 'POST', /^\/angle\/v1\/signup$/, signup],
	['web', 'GET', /^\/angle\/v1\/home\/signupinfo\/1$/, () => SIGNUP_INFO],
	['web', 'POST', /^\/angle\/v1\/profile$/, saveProfile],
	['tls8080', 'POST', /^\/angle\/v1\/profile$/, saveProfile],
	['web', 'GET', /^\/angle\/v1\/home\/profile\/(\d+)\/1$/, ownProfile],
	['web', 'GET', /^\/angle\/v1\/home\/profile\/(\d+)$/, profile],
	['web', 'GET', /^\/angle\/photo\/(\d+)_\d+\.jpg$/, photo],
	['web', 'GET', /^\/angle\/v1\/home\/conversations\/criteria$/, () => CRITERIA],
	['web', 'POST', /^\/angle\/v1\/home\/conversations\/profiles\/criteria$/, participants],
	['web', 'GET', /^\/angle\/v1\/home\/conversations\/(\d+)\/page\/(\d+)$/, conversations],
	['web', 'GET', /^\/angle\/v1\/home\/profile\/(\d+)\/conversations\/(\d+)\/type\/\d+$/, detail],
	['web', 'POST', /^\/angle\/v1\/home\/profile\/(\d+)\/conversations\/response$/, respond],
	['web', 'GET', /^\/angle\/v1\/home\/conversation\/(\d+)\/responses$/, responses],
	['3012', 'POST', /^\/conversation$/, postOpinion],
	['3013', 'POST', /^\/openconversation$/, postOpinion],
	['3020', 'POST', /^\/videoconversation$/, postOpinion],
	['3016', 'POST', /^\/message$/, message],
];

const handle = tag => (req, res) => {
	const chunks = [];
	req.on('data', c => chunks.push(c));
	req.on('end', () => {
		const url = new URL('http://h' + req.url), path = url.pathname.replace(/\/+/g, '/');
		let m, out = null, status = 200;
		try {
			const r = routes.find(r => r[0] === tag && r[1] === req.method && (m = r[2].exec(path)));
			out = r && r[3](chunks.length ? JSON.parse(Buffer.concat(chunks).toString()) : {}, m, url.searchParams);
		} catch (e) {
			console.log(e);
			status = 500;
		}
		if (!out) {
			status = status === 200 ? 404 : status;
			out = {code: 'error'};
		}
		console.log(tag, req.method, req.headers.host, path, status);
		if (Array.isArray(out)) {
			res.writeHead(200, {'Content-Type': out[0]});
			return res.end(out[1]);
		}
		res.writeHead(status, {'Content-Type': 'application/json; charset=utf-8'});
		res.end(JSON.stringify(out));
	});
};

const tls = {key: fs.readFileSync(__dirname + '/tmp/key.pem'), cert: fs.readFileSync(__dirname + '/tmp/cert.pem')};
const servers = [['web', 8080, '127.0.0.1'], ['3016', 3016, '127.0.0.1'], ['3012', 3012, '127.0.0.1'],
	['3013', 3013, '127.0.0.1'], ['3020', 3020, '127.0.0.1'], ['tls8080', 8080, '127.0.0.2'], ['tls443', 443, '127.0.0.2']];
let left = servers.length;
for (const [tag, port, host] of servers) {
	const s = https.createServer(tls, handle(tag));
	s.listen(port, host, () => {
		// the Firebase client opens wss://chat-app.firebaseio.example/.ws on 443, beside the verify service
		if (tag === 'tls443') fb = new FirebaseServer({server: s}, FB_HOST);
		if (!--left) console.log('ready');
	});
}
