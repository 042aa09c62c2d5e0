// Stand-in for the outside web servers the app calls: the station's site (www.radio-station.example),
// Instagram API v1 (api.instagram.com), YouTube Data API v3 (www.googleapis.com) and Twitter REST API 1.1
// (api.twitter.com). https :443 + http :80, routed by Host; answers from the data folder given as first
// argument, re-read on every request. Usage: node server.js <data dir> <dir with cert.pem, key.pem>
const fs = require('fs'), path = require('path'), http = require('http'), https = require('https');
const crypto = require('crypto');
const [dir, tls] = process.argv.slice(2);
const load = f => JSON.parse(fs.readFileSync(path.join(dir, f), 'utf8'));
const hex = () => crypto.randomBytes(16).toString('hex');
const codes = {}, tokens = {};
const TYPES = { xml: 'application/rss+xml', png: 'image/png', jpg: 'image/jpeg', jpeg: 'image/jpeg',
  gif: 'image/gif', json: 'application/json', html: 'text/html', txt: 'text/plain' };

function station(req, res, u) {
  const root = path.resolve(dir, 'station'), f = path.resolve(root, '.' + decodeURIComponent(u.pathname));
  if (!f.startsWith(root + path.sep) || !fs.existsSync(f) || !fs.statSync(f).isFile()) return res.send(404, 'Not Found');
  const b = fs.readFileSync(f);
  res.writeHead(200, { 'Content-Type': TYPES[path.extname(f).slice(1).toLowerCase()] || 'application/octet-stream', 'Content-Length': b.length });
  res.end(b);
}

function instagram(req, res, u, q) {
  const d = load('instagram.json'), p = u.pathname.replace(/\/$/, '');
  const oauth = m => res.json(400, { error_type: 'OAuthException', code: 400, error_message: m });
  const meta = (t, m) => res.json(400, { meta: { error_type: t, code: 400, error_message: m } });
  const pub = x => ({ id: x.id, username: x.username, full_name: x.full_name, profile_picture: x.profile_picture });
  const client = d.clients.find(c => c.client_id === q.client_id);
  if (p === '/oauth/authorize') {
    if (!client) return oauth('Invalid Client ID');
    if (q.redirect_uri !== client.redirect_uri) return oauth('Redirect URI does not match registered redirect URI');
    if (q.response_type !== 'code') return oauth('Invalid response_type');
    const code = hex();
    codes[code] = { client: client.client_id, redirect: q.redirect_uri, user: d.login };
    res.writeHead(302, { Location: q.redirect_uri + (q.redirect_uri.includes('?') ? '&' : '?') + 'code=' + code });
    return res.end();
  }
  if (p === '/oauth/access_token' && req.method === 'POST') {
    if (!client) return oauth('Invalid Client ID');
    if (q.client_secret !== client.client_secret) return oauth('Invalid Client Secret');
    if (q.grant_type !== 'authorization_code') return oauth('Invalid grant_type');
    const c = codes[q.code], user = c && d.users.find(x => x.id === c.user);
    delete codes[q.code];
    if (!user || c.client !== q.client_id || c.redirect !== q.redirect_uri)
      return oauth('Matching code was not found or was already used.');
    const token = user.id + '.' + hex();
    tokens[token] = user.id;
    return res.json(200, { access_token: token, user: pub(user) });
  }
  if (!(q.access_token in tokens)) return meta('OAuthAccessTokenException', 'The access_token provided is invalid.');
  if (p === '/v1/users/search') {
    const s = (q.q || '').toLowerCase();
    const found = d.users.filter(x => (x.username + ' ' + x.full_name).toLowerCase().includes(s));
    return res.json(200, { meta: { code: 200 }, data: found.slice(0, +q.count || 50).map(pub) });
  }
  const m = p.match(/^\/v1\/users\/([^/]+)\/media\/recent$/);
  if (!m) return meta('APINotFoundError', 'invalid parameters-this endpoint does not exist');
  const user = d.users.find(x => x.id === (m[1] === 'self' ? tokens[q.access_token] : m[1]));
  if (!user) return meta('APINotFoundError', 'this user does not exist');
  const media = user.media.slice(0, +q.count || 20).map(x => Object.assign({ user: pub(user) }, x));
  res.json(200, { pagination: {}, meta: { code: 200 }, data: media });
}

function youtube(req, res, u, q) {
  const d = load('youtube.json');
  const err = (code, reason, message, status) => res.json(code, { error: { code, message,
    errors: [{ message, domain: 'global', reason }], status } });
  if (!d.keys.includes(q.key)) return err(400, 'keyInvalid', 'API key not valid. Please pass a valid API key.', 'INVALID_ARGUMENT');
  if (!q.part) return err(400, 'required', 'Required parameter: part', 'INVALID_ARGUMENT');
  const page = (all, per, items) => ({ pageInfo: { totalResults: all, resultsPerPage: per }, items });
  if (u.pathname === '/youtube/v3/channels') {
    const ids = (q.id || '').split(',');
    const items = d.channels.filter(c => ids.includes(c.id)).map(c => ({ kind: 'youtube#channel', id: c.id,
      contentDetails: { relatedPlaylists: { likes: '', uploads: c.uploads } } }));
    return res.json(200, Object.assign({ kind: 'youtube#channelListResponse' }, page(items.length, items.length, items)));
  }
  if (u.pathname !== '/youtube/v3/playlistItems') return err(404, 'notFound', 'Not Found', 'NOT_FOUND');
  const ch = d.channels.find(c => c.uploads === q.playlistId);
  if (!ch) return err(404, 'playlistNotFound', "The playlist identified with the request's <code>playlistId</code> parameter cannot be found.", 'NOT_FOUND');
  const max = q.maxResults === undefined ? 5 : +q.maxResults;
  if (!(max >= 0 && max <= 50)) return err(400, 'invalidParameter', "Invalid value '" + q.maxResults + "'. Values must be within the range: [0, 50]", 'INVALID_ARGUMENT');
  const vids = ch.videos.slice().sort((a, b) => b.publishedAt.localeCompare(a.publishedAt));
  const from = q.pageToken ? parseInt(q.pageToken.slice(1), 36) : 0;
  if (q.pageToken && !(q.pageToken[0] === 'P' && from >= 0 && from < vids.length)) return err(400, 'invalidPageToken', 'The request specifies an invalid page token.', 'INVALID_ARGUMENT');
  const th = (url, width, height) => ({ url, width, height });
  const items = vids.slice(from, from + max).map((v, i) => ({ kind: 'youtube#playlistItem',
    id: Buffer.from(ch.uploads + '.' + v.videoId).toString('base64'),
    snippet: { publishedAt: v.publishedAt, channelId: ch.id, title: v.title, description: v.description || '',
      thumbnails: { default: th(v.thumbnail, 120, 90), medium: th(v.thumbnail, 320, 180), high: th(v.thumbnail, 480, 360) },
      channelTitle: ch.title, playlistId: ch.uploads, position: from + i,
      resourceId: { kind: 'youtube#video', videoId: v.videoId } } }));
  const body = { kind: 'youtube#playlistItemListResponse' };
  if (from + max < vids.length) body.nextPageToken = 'P' + (from + max).toString(36);
  res.json(200, Object.assign(body, page(vids.length, max, items)));
}

function twitter(req, res, u, q) {
  const name = (q.screen_name || '').toLowerCase();
  const user = load('twitter.json').users.find(x => x.screen_name.toLowerCase() === name || String(x.id) === q.user_id);
  if (u.pathname !== '/1.1/statuses/user_timeline.json' || !user)
    return res.json(404, { errors: [{ code: 34, message: 'Sorry, that page does not exist.' }] });
  const who = { id: user.id, id_str: String(user.id), name: user.name, screen_name: user.screen_name,
    profile_image_url_https: user.profile_image_url_https };
  const tweets = user.tweets.filter(t => !(t.id <= +q.since_id) && !(t.id > +q.max_id)).sort((a, b) => b.id - a.id)
    .slice(0, Math.min(+q.count || 20, 200))
    .map(t => ({ created_at: t.created_at, id: t.id, id_str: String(t.id), text: t.text, user: who }));
  res.json(200, tweets);
}

const HOSTS = { 'www.radio-station.example': station, 'api.instagram.com': instagram,
  'www.googleapis.com': youtube, 'api.twitter.com': twitter };

function handle(req, res) {
  res.send = (code, text) => { res.writeHead(code, { 'Content-Type': 'text/plain' }); res.end(text); };
  res.json = (code, o) => { res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8' }); res.end(JSON.stringify(o)); };
  let body = '';
  req.on('data', c => body += c);
  req.on('end', () => {
    const u = new URL(req.url, 'http://x'), q = {};
    for (const [k, v] of new URLSearchParams(body)) q[k] = v;
    for (const [k, v] of u.searchParams) q[k] = v;
    const route = HOSTS[(req.headers.host || '').split(':')[0]];
    console.log(req.method, req.headers.host, req.url);
    try { route ? route(req, res, u, q) : res.send(404, 'Unknown host'); } catch (e) { console.error(e); res.send(500, String(e)); }
  });
}

https.createServer({ cert: fs.readFileSync(path.join(tls, 'cert.pem')), key: fs.readFileSync(path.join(tls, 'key.pem')) }, handle).listen(443, '127.0.0.1');
http.createServer(handle).listen(80, '127.0.0.1');
