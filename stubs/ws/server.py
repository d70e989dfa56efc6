#!/usr/bin/env python3
"""Stand-in for the sandwich chain's web service that the app calls (products update, events,
promotions, coupons and check-ins, stores and store sharing, event photo walls, device
registration, and the images and videos those name). Data: data.json beside this file; files:
files/. Check-ins and devices are kept in memory. Start: python3 stubs/ws/server.py [PORT]"""
import json, math, os, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
CHECKINS = {}  # (kind, id, weiboid) -> time
DEVICES = {}   # token -> device
LOCK = threading.Lock()


def loc(v, locale):
    """Picks the locale's text from {"en": .., "cn": ..} values, at any depth."""
    if isinstance(v, dict):
        if "en" in v and "cn" in v:
            return v.get(locale, v["en"])
        return {k: loc(x, locale) for k, x in v.items()}
    if isinstance(v, list):
        return [loc(x, locale) for x in v]
    return v


def km(q, lat, lon):
    """Haversine distance in km from the request's lat/lon, "" when either is missing."""
    try:
        la1, lo1, la2, lo2 = map(math.radians, (float(q["lat"]), float(q["lon"]), float(lat), float(lon)))
    except (KeyError, ValueError):
        return ""
    a = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return "%.2f" % (2 * 6371 * math.asin(math.sqrt(a)))


def by_distance(rows):
    return sorted(rows, key=lambda r: float(r["distance"]) if r["distance"] else float("inf"))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        u = urlsplit(self.path)
        parts = [p for p in u.path.split("/") if p]
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        if len(parts) == 2 and parts[0] == "files":
            return self.send_file(parts[1])
        self.base = "http://" + self.headers.get("Host", "127.0.0.1")
        self.q, self.locale = q, q.get("locale", "en")
        if len(parts) == 2 and parts[0] == "event" and parts[1].isdigit():
            fn = lambda: self.event_media(parts[1])
        else:
            fn = getattr(self, "ws_" + "_".join(parts), None)
        if fn is None:
            return self.answer(self.error("unknown request"), 404)
        self.answer(fn())

    def url(self, name):
        return "%s/files/%s" % (self.base, name)

    def error(self, msg):
        return {"status": 0, "err": {"msg": msg}}

    def answer(self, obj, code=200):
        body = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_file(self, name):
        path = os.path.join(FILES, os.path.basename(name))
        if not os.path.isfile(path):
            return self.answer(self.error("no such file"), 404)
        with open(path, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "video/mp4" if name.endswith(".mp4") else "image/png")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def media(self, name):
        return {"filename": name, "path": self.url(name)}

    def ws_upgrade(self):
        cat = loc(DATA["catalog"], self.locale)
        try:
            ts = int(self.q.get("ts", "0"))
        except ValueError:
            ts = 0
        if ts >= cat["ts"]:
            return {"status": 1, "data": {}}
        taxos, files = [], []
        for c in cat["categories"]:
            files.append(self.media(c["file"]))
            products = []
            for p in c["products"]:
                files.append(self.media(p["file"]))
                products.append({"product_ref": p["ref"], "title": p["title"], "description": p["description"],
                                 "sub_of_the_day": p["sod"], "media": [self.media(p["file"])],
                                 "product_facts": [{"type": t, "description": d} for t, d in p["facts"].items()]})
            taxos.append({"title": c["title"], "media": [self.media(c["file"])], "products": products})
        return {"status": 1, "data": {"ts": cat["ts"], "products": taxos, "files": files}}

    def event(self, e):
        locations = [dict(l, distance=km(self.q, l["latitude"], l["longitude"])) for l in e["locations"]]
        return {"eid": e["eid"], "title": e["title"], "status": e["status"], "description": e["description"],
                "sdate": e["sdate"], "edate": e["edate"],
                "media": {"main": {"path": self.url(e["main"])},
                          "teaser": [{"path": self.url(v["file"]), "filename": v["file"],
                                      "thumbnail_110_90": self.url(v["thumb"]), "thumbnail": self.url(v["thumb"])}
                                     for v in e["videos"]],
                          "slide": [{"path": self.url(s)} for s in e["slides"]]},
                "location": by_distance(locations)}

    def ws_event_all(self):
        return {"status": 1, "data": [self.event(e) for e in loc(DATA["events"], self.locale)]}

    def event_media(self, eid):
        for e in DATA["events"]:
            if str(e["eid"]) == eid:
                return {"status": 1, "data": {"eid": e["eid"], "user_media": [
                    {"path": self.url(m["file"]), "thumbnail_213_213": self.url(m["thumb"])} for m in e["user_media"]]}}
        return self.error("no such event")

    def ws_promotion_all(self):
        promotions = sorted(loc(DATA["promotions"], self.locale), key=lambda p: -int(p["weight"]))
        return {"status": 1, "data": [dict({k: v for k, v in p.items() if k != "image"},
                                           media=[self.media(p["image"])]) for p in promotions]}

    def ws_coupon_all(self):
        user = self.q.get("weiboid", "")
        return {"status": 1, "data": [dict({k: v for k, v in c.items() if k != "image"}, media=[self.media(c["image"])],
                                           checkintime=CHECKINS.get(("coupon", c["cid"], user)))
                                      for c in loc(DATA["coupons"], self.locale)]}

    def checkin(self, kind, key, known):
        user, ident = self.q.get("weiboid", ""), self.q.get(key, "")
        if not user:
            return self.error("Please log in with Weibo first." if self.locale != "cn" else "请先登录微博。")
        if ident not in known:
            return self.error("Unknown %s." % kind)
        if known[ident] is False:
            return self.error("This coupon cannot be checked in." if self.locale != "cn" else "此优惠券不能签到。")
        with LOCK:
            if (kind, ident, user) in CHECKINS:
                return self.error("You have already checked in." if self.locale != "cn" else "您已经签到过了。")
            stamp = CHECKINS[(kind, ident, user)] = time.strftime("%Y-%m-%d %H:%M:%S")
        return {"status": 1, "data": {key: ident, "checkintime": stamp}}

    def ws_coupon_checkin(self):
        return self.checkin("coupon", "cid", {c["cid"]: c["checkinable"] == "1" for c in DATA["coupons"]})

    def ws_event_checkin(self):
        return self.checkin("event", "eid", {str(e["eid"]): True for e in DATA["events"]})

    def ws_store_all(self):
        stores = [dict({k: v for k, v in s.items() if k != "image"}, distance=km(self.q, s["latitude"], s["longitude"]))
                  for s in loc(DATA["stores"], self.locale)]
        return {"status": 1, "data": by_distance(stores)}

    def ws_store_share(self):
        for s in loc(DATA["stores"], self.locale):
            if s["sid"] == self.q.get("sid"):
                link = DATA["maps"].get(self.q.get("map"), DATA["maps"]["google"])
                return {"status": 1, "data": {"image": self.url(s["image"]),
                                              "sharecontent": loc(DATA["store_share"], self.locale).format(**s),
                                              "maplink": link.format(lat=s["latitude"], lon=s["longitude"])}}
        return self.error("no such store")

    def ws_device_add(self):
        token = self.q.get("token", "")
        if not token:
            return self.error("no token")
        with LOCK:
            DEVICES[token] = self.q.get("device", "")
        return {"status": 1, "data": {"device": DEVICES[token], "token": token, "devices": len(DEVICES)}}


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18081
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("web-service stand-in on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
