#!/usr/bin/env python3
"""Builds /com/talvevik/hulk_mind.bin (HulkMind's classifier) from hulk_mind_phrases.txt.
Features and hashing copy HulkMind.normalize/bucket/classify; the model is softmax regression
trained on the example phrases, quantised to signed bytes with one scale per label.
Run: python3 hulk_mind_gen.py [out]  (needs numpy)"""
import gzip, os, re, struct, sys, unicodedata
import numpy as np

BUCKETS = 4096
HERE = os.path.dirname(os.path.abspath(__file__))
OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, '..', 'src', 'main', 'resources', 'com', 'talvevik', 'hulk_mind.bin')
EMOTES = [("<3", " love "), (">:(", " mad "), (">:[", " mad "), (":'(", " sad "), (":(", " sad "),
          (":-(", " sad "), (":[", " sad "), ("):", " sad "), (":)", " smile "), (":-)", " smile "),
          ("(:", " smile "), (":d", " haha "), ("xd", " haha "), ("=)", " smile "), ("^^", " smile "),
          ("^_^", " smile "), (":p", " haha "), (";)", " smile "), (":o", " wow "), ("o_o", " wow "),
          ("-_-", " mad "), ("t_t", " sad "), (";(", " sad ")]


def normalize(text):
    clean = ' ' + text.lower() + ' '
    for a, b in EMOTES:
        clean = clean.replace(a, b)
    clean = ''.join(c for c in unicodedata.normalize('NFD', clean) if unicodedata.category(c) != 'Mn')
    clean = clean.replace("'", '').replace('\u2019', '')
    clean = re.sub('[^a-z0-9]+', ' ', clean).strip()
    return re.sub(r'([a-z])\1{2,}', r'\1\1', clean)


def bucket(text):
    h = 0x811C9DC5
    for b in text.encode('utf-8'):
        h = ((h ^ b) * 0x01000193) & 0xFFFFFFFF
    return h % BUCKETS


def features(text):
    """Returns {bucket: value}: counts of word, char 3-5-gram, bigram and first-word features, L2-normalised."""
    clean = normalize(text)
    if not clean:
        return None
    words, counts = clean.split(' '), {}
    add = lambda key: counts.__setitem__(bucket(key), counts.get(bucket(key), 0) + 1)
    for w in words:
        add('w' + w)
        p = '<' + w + '>'
        for size in range(3, 6):
            for at in range(0, len(p) - size + 1):
                add('c' + p[at:at + size])
    for a, b in zip(words, words[1:]):
        add('b' + a + '_' + b)
    add('f' + words[0])
    length = sum(c * c for c in counts.values()) ** 0.5
    return {k: v / length for k, v in counts.items()}


def load(path):
    labels, rows = [], []
    for line in open(path, encoding='utf-8'):
        if not line.strip() or line.startswith('#'):
            continue
        label, phrases = line.split(':', 1)
        labels.append(label.strip())
        rows += [(len(labels) - 1, p.strip()) for p in phrases.split('|') if p.strip()]
    return labels, rows


def train(labels, rows, epochs=2000, rate=20.0, l2=1e-5):
    X = np.zeros((len(rows), BUCKETS), np.float32)
    y = np.array([r[0] for r in rows])
    for i, (_, phrase) in enumerate(rows):
        for k, v in features(phrase).items():
            X[i, k] = v
    Y = np.eye(len(labels), dtype=np.float32)[y]
    W = np.zeros((BUCKETS, len(labels)), np.float32)
    b = np.zeros(len(labels), np.float32)
    for _ in range(epochs):
        z = X @ W + b
        z -= z.max(1, keepdims=True)
        p = np.exp(z)
        p /= p.sum(1, keepdims=True)
        g = (p - Y) / len(rows)
        W -= rate * (X.T @ g + l2 * W)
        b -= rate * g.sum(0)
    return W, b


def write(path, labels, W, b):
    scale = np.maximum(np.abs(W).max(0), 1e-6) / 127.0
    q = np.clip(np.round(W / scale), -127, 127).astype(np.int8)
    out = bytearray(b'HMND') + struct.pack('>iii', 1, BUCKETS, len(labels))
    for i, name in enumerate(labels):
        raw = name.encode('utf-8')
        out += struct.pack('>H', len(raw)) + raw + struct.pack('>ff', float(b[i]), float(scale[i]))
    out += q.tobytes()  # row per bucket: weights[bucket * labels + label]
    with open(path, 'wb') as f:
        f.write(gzip.compress(bytes(out), 9, mtime=0))
    return q, scale


if __name__ == '__main__':
    labels, rows = load(os.path.join(HERE, 'hulk_mind_phrases.txt'))
    W, b = train(labels, rows)
    q, scale = write(OUT, labels, W, b)
    right = 0
    for label, phrase in rows:  # training accuracy through the quantised weights
        s = b.copy()
        for k, v in features(phrase).items():
            s += q[k].astype(np.float32) * v * scale
        right += int(np.argmax(s) == label)
    print('%d labels, %d phrases, %d/%d right, %d bytes -> %s'
          % (len(labels), len(rows), right, len(rows), os.path.getsize(OUT), OUT))
